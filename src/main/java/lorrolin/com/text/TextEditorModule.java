/*
 * Adds text to an edited photo: tapping the icon shows a text fragment in the bottom area and
 * switches the menu to accept; accept saves the text, close discards it, and either then empties
 * the middle area.
 */
package lorrolin.com.text;

import android.support.v4.app.Fragment;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.text.fragment.AddTextFragment;

public class TextEditorModule implements IEditorModule {

    /**
     * Set only by onIconClick, so accept or close before any icon tap does nothing.
     */
    AddTextFragment addTextFragment = null;

    @Override
    public void onIconClick(IEditorMainPhoto editorPhoto) {

        addTextFragment = AddTextFragment.newInstance(editorPhoto);
        editorPhoto.changeBottomFragment(addTextFragment);
        editorPhoto.changeMenuToAccept();
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto editorPhoto) {
        if (addTextFragment != null) {
            addTextFragment.saveText();
            setMiddleEmpty(editorPhoto);
        }
    }

    @Override
    public void onCloseClick(IEditorMainPhoto editorPhoto) {
        if (addTextFragment != null) {
            addTextFragment.closeText();
            setMiddleEmpty(editorPhoto);
        }
    }

    private void setMiddleEmpty(IEditorMainPhoto editorPhoto) {
        // A new blank Fragment replaces whatever the middle area showed.
        editorPhoto.changeMiddleFragment(new Fragment());
    }
}
