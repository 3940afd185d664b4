/*
 * Editor module for backgrounds: a click on its icon shows a cached RecyclerBackgroundFragment in
 * the editor's middle area, and its accept and close actions do nothing.
 */
package lorrolin.com.backgroundmodule;

import lorrolin.com.backgroundmodule.fragment.RecyclerBackgroundFragment;
import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

public class BackgroundEditorModule implements IEditorModule {

    RecyclerBackgroundFragment fragment = null;

    @Override
    public void onIconClick(IEditorMainPhoto activity) {

        // Created on the first click and reused after that, so the fragment keeps the activity
        // from that first click.
        if (fragment == null) {
            fragment = RecyclerBackgroundFragment.newInstance(activity);
        }
        activity.changeMiddleFragment(fragment);
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto activity) {

    }

    @Override
    public void onCloseClick(IEditorMainPhoto activity) {

    }
}
