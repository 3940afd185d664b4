package lorrolin.com.text.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorrolin.common.StoreManager;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.text.R;
import lorrolin.com.text.view.TextOverlayView;

/**
 * The text module's bottom panel: a text field and the tool strip. The text shows on the editor's
 * text_panel over the photo; saveText burns it into the working bitmap, closeText drops it.
 */
public class AddTextFragment extends Fragment {

    public IEditorMainPhoto editorMainPhotoActivity;
    View fragmentView;
    EditText editText;

    /**
     * editorMainPhotoActivity must be the editor Activity, whose layout holds text_panel.
     */
    public static AddTextFragment newInstance(IEditorMainPhoto editorMainPhotoActivity) {
        AddTextFragment addTextFragment = new AddTextFragment();
        addTextFragment.editorMainPhotoActivity = editorMainPhotoActivity;
        return addTextFragment;
    }

    TextOverlayView getTextPanel() {
        return (TextOverlayView) ((Activity) editorMainPhotoActivity).findViewById(R.id.text_panel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.text_fragment_add, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTextPanel().reset();
        getTextPanel().setVisibility(View.VISIBLE);
        editText = fragmentView.findViewById(R.id.text_input);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getTextPanel().setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The tool strip stays here: its rows open their panels in the middle slot.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.text_tools, RecyclerTextStickerFragment.newInstance(editorMainPhotoActivity, this)).commit();
    }

    public void setTextFont(Typeface typeface) {
        getTextPanel().setTypeface(typeface);
    }

    public void setTextColor(int color) {
        getTextPanel().setTextColor(color);
    }

    public void setStrokeWidth(int amount) {
        getTextPanel().setStrokeWidth(amount);
    }

    public void setStrokeColor(int color) {
        getTextPanel().setStrokeColor(color);
    }

    public void setTextOpacity(int alpha) {
        getTextPanel().setTextOpacity(alpha);
    }

    /**
     * Draws the text into a copy of the working bitmap where it shows over the photo, stores the
     * copy as both the current and the working bitmap and shows it.
     */
    public void saveText() {
        Bitmap source = StoreManager.getCurrentEffecdedBitmap();
        if (source != null) {
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            // The image view's matrix maps the bitmap onto the view; its inverse maps the text back.
            Matrix inverse = new Matrix();
            editorMainPhotoActivity.getImageViewCenter().getImageViewMatrix().invert(inverse);
            canvas.concat(inverse);
            getTextPanel().drawText(canvas);
            StoreManager.setCurrentEffecdedBitmap(result);
            StoreManager.setCurrentBitmap(result);
            editorMainPhotoActivity.getImageViewCenter().setImageBitmap(result);
        }
        closeText();
        editorMainPhotoActivity.acceptFinished();
    }

    /**
     * Hides the text and the keyboard; the bitmaps stay as they are.
     */
    public void closeText() {
        TextOverlayView textPanel = getTextPanel();
        textPanel.reset();
        textPanel.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) ((Activity) editorMainPhotoActivity).getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(textPanel.getWindowToken(), 0);
    }
}
