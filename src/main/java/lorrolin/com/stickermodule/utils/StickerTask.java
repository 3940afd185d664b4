package lorrolin.com.stickermodule.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import lorrolin.com.editormodulecommon.utils.Matrix3;

/**
 * Draws onto a copy of the bitmap it is run on, in the background. handleImage gets the inverse of
 * the image view's matrix, which maps view coordinates onto the bitmap; onPostResult gets the copy.
 */
public abstract class StickerTask extends AsyncTask<Bitmap, Void, Bitmap> {
    protected Activity mContext;
    private Matrix imageViewMatrix;

    /**
     * The matrix is copied, because the image view keeps changing the one it hands out.
     */
    public StickerTask(Activity act, Matrix imageViewMatrix) {
        mContext = act;
        this.imageViewMatrix = new Matrix(imageViewMatrix);
    }

    public abstract void handleImage(Canvas canvas, Matrix m);

    public abstract void onPostResult(Bitmap result);

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        if (params[0] == null) {
            return null;
        }
        Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float[] values = new float[9];
        imageViewMatrix.getValues(values);
        Matrix inverse = new Matrix();
        inverse.setValues(new Matrix3(values).inverseMatrix().getValues());
        handleImage(canvas, inverse);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onPostResult(result);
    }
}
