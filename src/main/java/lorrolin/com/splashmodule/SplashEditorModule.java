/*
 * Editor module hook that opens SplashActivity for the main photo when its icon is clicked. Accept
 * and close clicks do nothing here.
 */
package lorrolin.com.splashmodule;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.splashmodule.activity.SplashActivity;

public class SplashEditorModule implements IEditorModule {
    @Override
    public void onIconClick(IEditorMainPhoto mainPhoto) {
        // Passes the editor's main photo straight to the activity's static starter.
        SplashActivity.startSplashActivity(mainPhoto);
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto mainPhoto) {

    }

    @Override
    public void onCloseClick(IEditorMainPhoto mainPhoto) {

    }
}
