package lorrolin.com.editormodulecommon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.lorrolin.common.OnResumeListener;

import java.io.File;

/**
 * What the editor offers its modules. The implementer is the editor Activity itself.
 */
public interface IEditorMainPhoto {

    File getPhotoPath();

    /** Puts the fragment in the bottom slot, where the module bar is. */
    void changeBottomFragment(Fragment fragment);

    /** Puts the fragment in the middle slot, above the module bar. */
    void changeMiddleFragment(Fragment fragment);

    ImageViewTouch getImageViewCenter();

    /** Recycles the bitmap shown so far and stores the new one in both StoreManager slots. */
    void changeMainBitmap(Bitmap newPhoto);

    void setInitialFragments();

    void setControlLineVisible();

    void acceptFinished();

    void closeFromModule(IEditorModule module);

    void setOnResumeListener(OnResumeListener onResumeListener);

    void changeMenuToAccept();

    void changeMenuToSave();

    Dialog getLoadingDialog(Context context, int resId_message, boolean cancelable);

    void showProgressBar();

    void hideProgressBar();

    boolean isAcceptExist();
}
