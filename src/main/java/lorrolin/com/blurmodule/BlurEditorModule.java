/*
 * Connects the blur tool to the editor module interface: tapping its icon passes the editor to
 * BlurActivity.startBlurActivity, which replaces it with the blur screen, while accept and close
 * do nothing here.
 */
package lorrolin.com.blurmodule;

import lorrolin.com.blurmodule.activity.BlurActivity;
import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

/**
 * Blur Editor Module.
 */

public class BlurEditorModule implements IEditorModule {

	@Override
	public void onIconClick(IEditorMainPhoto iEditorMainPhoto) {
		BlurActivity.startBlurActivity(iEditorMainPhoto);
	}

	@Override
	public void onAcceptClick(IEditorMainPhoto iEditorMainPhoto) {

	}

	@Override
	public void onCloseClick(IEditorMainPhoto iEditorMainPhoto) {

	}
}
