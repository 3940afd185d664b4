/*
 * Editor module for the cut tool: clicking its icon opens the cut screen for the given main photo,
 * while accept and close clicks do nothing here.
 */
package lorrolin.com.cutmodule;

import lorrolin.com.cutmodule.activity.CutActivity;
import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

public class CutEditorModule implements IEditorModule {
    @Override
    public void onIconClick(IEditorMainPhoto iEditorMainPhoto) {
        CutActivity.startCutActivity(iEditorMainPhoto);
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto iEditorMainPhoto) {
    }

    @Override
    public void onCloseClick(IEditorMainPhoto iEditorMainPhoto) {
    }
}
