/*
 * Editor module that shows a paint fragment in the main photo editor's middle area; accept and
 * close do nothing.
 */
package lorrolin.com.paintmodule;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.paintmodule.fragment.PaintFragment;

public class PaintEditorModule implements IEditorModule{
    PaintFragment fragment = null;
    @Override
    public void onIconClick(IEditorMainPhoto editorMainPhoto) {
        // Builds the fragment once from the first editorMainPhoto and reuses it on later clicks,
        // even when another editorMainPhoto is passed.
        if (fragment == null) {
            fragment = PaintFragment.newInstance(editorMainPhoto);
        }
        editorMainPhoto.changeMiddleFragment(fragment);
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto editorMainPhoto) {

    }

    @Override
    public void onCloseClick(IEditorMainPhoto editorMainPhoto) {

    }
}
