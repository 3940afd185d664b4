/*
 * Lets the photo editor place picked stickers over the photo and merge them into it. Tapping the
 * tool registers a resume callback and shows the sticker list. On each resume, the newest picked
 * item is loaded into the sticker view, but only when exactly one item was added since the last
 * count. Accept runs a save task over the edited bitmap, close clears the stickers, and both then
 * empty the middle panel.
 */
package lorrolin.com.stickermodule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lorrolin.common.Helper;
import com.lorrolin.common.OnResumeListener;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.stickermodule.fragment.RecyclerStickerFragment;
import lorrolin.com.stickermodule.utils.AppConfig;
import lorrolin.com.stickermodule.utils.OnSaveStickerListener;
import lorrolin.com.stickermodule.utils.SaveStickersTask2;
import lorrolin.com.stickermodule.view.StickerView;

public class StickerEditorModule implements IEditorModule{
    /**
     * Found on the first resume and reused after that; it stays null until a resume has run.
     */
    StickerView stickerView = null;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local one
     * could be collected before the bitmap arrives.
     */
    Target target;
    @Override
    public void onIconClick(final IEditorMainPhoto editorMainPhoto) {
        editorMainPhoto.setOnResumeListener(new OnResumeListener() {
            @Override
            public void onResume() {
                if (stickerView == null) {
                    stickerView = (StickerView)((Activity)editorMainPhoto).findViewById(R.id.sticker_panel);
                }
                // Goes on for the first pick (attributeSize -1) or when exactly one item was added
                // since the last count: with attributeSize 3, a list of 4 passes and a list of 5
                // does not.
                if(AppConfig.attributeSize == -1 || AppConfig.attributesItems.size() == AppConfig.attributeSize+1){
                    // Utils.isChanged is cleared when a picker activity is closed with its
                    // toolbar, so coming back without a pick adds nothing.
                    if(AppConfig.attributesItems.size() > 0 && Utils.isChanged ){
                        // Recording the new size first stops a later resume from adding the same
                        // item again.
                        AppConfig.attributeSize = AppConfig.attributesItems.size();
                        Log.d("StickerEditorModule", "sticker path="+Helper.getAttPicPath(AppConfig.attributesItems.get(AppConfig.attributesItems.size()-1).path));
                        Log.d("StickerEditorModule", "adding the picked sticker");
                        Log.d("for","for");
                        target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Log.d("bitmap=",""+bitmap);
                                stickerView.addBitImage(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Log.d("onPrepareLoad","onPrepareLoadonPrepareLoad");
                            }

                        };
                        Picasso.with((Activity)editorMainPhoto)
                                .load(Helper.getAttPicPath(AppConfig.attributesItems.get(AppConfig.attributesItems.size()-1).path))
                                .into(target);
                    }
                }
            }
        });

        editorMainPhoto.changeMiddleFragment(RecyclerStickerFragment.newInstance(editorMainPhoto));
//        hide photo editor buttons
        editorMainPhoto.changeMenuToAccept();
    }

    @Override
    public void onAcceptClick(final IEditorMainPhoto editorMainPhoto) {
        Bitmap bitmap = StoreManager.getCurrentEffecdedBitmap();
        SaveStickersTask2 saveStickersTask = new SaveStickersTask2((Activity)editorMainPhoto, editorMainPhoto.getImageViewCenter().getImageViewMatrix(), stickerView, new OnSaveStickerListener() {
            @Override
            public void onSaveSticker(Bitmap bitmap) {
                // Once saving reports back, this shows StoreManager's current bitmap rather than
                // the callback's own bitmap argument, then empties the panel and tells the editor
                // that accepting is done.
                editorMainPhoto.getImageViewCenter().setImageBitmap(StoreManager.getCurrentEffecdedBitmap());
                setMiddleEmpty(editorMainPhoto);
                editorMainPhoto.acceptFinished();
            }
        });
        saveStickersTask.execute(bitmap);
    }

    @Override
    public void onCloseClick(IEditorMainPhoto editorMainPhoto) {
        // stickerView is only set after a resume, so closing before one skips the clear.
        if (stickerView!= null) {
            stickerView.clear();
        }
        setMiddleEmpty(editorMainPhoto);
    }

    private void setMiddleEmpty(IEditorMainPhoto editorMainPhoto) {
        editorMainPhoto.changeMiddleFragment(new Fragment());
    }
}
