package lorrolin.com.pixeleffectsmodule;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.pixeleffectsmodule.activity.PixelEffectsActivity;

/**
 * Pixel Effects Editor Module.
 */
public class PixelEffectsEditorModule implements IEditorModule {

	@Override
	public void onIconClick(IEditorMainPhoto iEditorMainPhoto) {
		// Opens the pixel effects screen, which finishes the calling editor, so accept and close need
		// nothing here.
		PixelEffectsActivity.startPixelEffectsActivity(iEditorMainPhoto);
	}

	@Override
	public void onAcceptClick(IEditorMainPhoto iEditorMainPhoto) {

	}

	@Override
	public void onCloseClick(IEditorMainPhoto iEditorMainPhoto) {

	}
}
