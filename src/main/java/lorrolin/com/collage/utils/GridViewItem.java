/*
 * Represents one cell of an image grid, either a folder or an image. It holds a label, a count
 * string and a selection counter, and decodes its thumbnail on request from the stored image id
 * and orientation.
 */
package lorrolin.com.collage.utils;

import android.app.Activity;
import android.graphics.Bitmap;

public class GridViewItem {

    private String folderName;
    private boolean isDirectory;
    Activity context;
    public String count;
    public long imageIdForThumb;
    int orientation;
    public int selectedItemCount = 0;

    public GridViewItem(Activity context, String folderName, String count, boolean isDirectory, long imageIdForThumb, int orientation) {
        this.folderName = folderName;
        this.isDirectory = isDirectory;
        this.count = count;
        this.context = context;
        this.imageIdForThumb = imageIdForThumb;
        this.orientation = orientation;
    }

    public String getFolderName() {
        return folderName;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * Each call decodes the thumbnail again through GalleryImageUtility, because no bitmap is kept
     * in this object.
     */
    public Bitmap getImage() {
        return GalleryImageUtility.getThumbnailBitmap(context, imageIdForThumb, orientation);
    }

}
