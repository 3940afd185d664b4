package lorrolin.com.lightmodule;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.lightmodule.fragment.RecyclerLightFragment;

public class LightEditorModule implements IEditorModule {

    /**
     * Created on the first icon click and then reused; it takes its editorMainPhoto from the
     * activity it is attached to.
     */
    RecyclerLightFragment fragment = null;

    @Override
    public void onIconClick(IEditorMainPhoto editorMainPhoto) {
        //If module is opened the first time
        //We need to create a new fragment
        if(fragment == null) {
            fragment = RecyclerLightFragment.newInstance(editorMainPhoto);
        }

        // This runs on every click, so reopening the module shows the same fragment with its
        // earlier state.
        editorMainPhoto.changeMiddleFragment(fragment);

    }

    @Override
    public void onAcceptClick(IEditorMainPhoto editorMainPhoto) {

    }

    @Override
    public void onCloseClick(IEditorMainPhoto editorMainPhoto) {

    }

}
