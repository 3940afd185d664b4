package lorrolin.com.framemodule;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.framemodule.activity.FramesActivity;

/**
 * Frame Editor Module.
 */
public class FrameEditorModule implements IEditorModule {

	@Override
	public void onIconClick(IEditorMainPhoto iEditorMainPhoto) {
		// Opens the frame list, which finishes the calling editor, so accept and close need
		// nothing here.
		FramesActivity.startFramesActivity(iEditorMainPhoto);
	}

	@Override
	public void onAcceptClick(IEditorMainPhoto iEditorMainPhoto) {

	}

	@Override
	public void onCloseClick(IEditorMainPhoto iEditorMainPhoto) {

	}
}
