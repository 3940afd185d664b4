package lorrolin.com.overlaysmodule;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.overlaysmodule.activity.OverlaysActivity;

/**
 * Overlays Editor Module.
 */
public class OverlaysEditorModule implements IEditorModule {

	@Override
	public void onIconClick(IEditorMainPhoto iEditorMainPhoto) {
		// Opens the overlays screen, which finishes the calling editor, so accept and close need
		// nothing here.
		OverlaysActivity.startOverlaysActivity(iEditorMainPhoto);
	}

	@Override
	public void onAcceptClick(IEditorMainPhoto iEditorMainPhoto) {

	}

	@Override
	public void onCloseClick(IEditorMainPhoto iEditorMainPhoto) {

	}
}
