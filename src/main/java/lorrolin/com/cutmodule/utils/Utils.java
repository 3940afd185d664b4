/*
 * Holds process-wide static state shared by the cut drawing views: stroke endpoints, bounding
 * boxes of drawn points, the cut-selection flag and shared bitmaps. It also provides a pixel
 * bounds check, a coordinate pair type and a PNG-to-Base64 encoder. Many int fields use -1 to mean
 * "not set yet". Nothing in this class resets them, so values carry over between views until
 * another class assigns them again.
 */
package lorrolin.com.cutmodule.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Utils {


    public static float topY = 0;
    public static float leftX = 0;


    // scale unit length
    public static double scaleUnit = 1000;
    // work setting vectors
    public static double stepDistance = 50;
    public static double direction = 30;
    // filter id
    public static int dispersionFilterid = -1;


    public static double opacity = 100;


    // drawing pad variables
    public static int minX = -1;
    /**
     * No initializer, so it starts at 0 rather than -1; touch_move only ever raises it.
     */
    public static int maxX;
    public static int minY = -1;
    public static int maxY;
    /**
     * Second bounding box; CustomPaintView2.setSecond(true) sets it to 0..cutWidth by 0..cutHeight.
     */
    public static int minX2 = 0;
    public static int maxX2 = 0;
    public static int minY2 = 0;
    public static int maxY2 = 0;
    /**
     * Set to true by the first touch_up that runs inside a CutActivity.
     */
    public static boolean isSelectedCutArea = false;

    // treatment array
    public static ArrayList<Cord> cutCords;

    /**
     * Start of the first stroke; written only while it is -1.
     */
    public static int firstX = -1;
    public static int firstY = -1;

    /**
     * Clamped lift point of the most recent stroke.
     */
    public static int secondX = -1;
    public static int secondY = -1;


    public static float scaleX = 1;
    public static float scaleY = 0;

    public static Bitmap blackIcon;


    public static int size = 5;
    public static int stretch;
    public static int cutWidth = -1;
    public static int cutHeight = -1;
    public static int totalLikeCount = -1;

    public static final String UPLOAD_ID_KEY = "user_id";
    public static final String UPLOAD__IMAGE_KEY = "image";

    public static int initialSize = 10;

    public static boolean isRefreshed = true;


    public static int[] viewCoords = new int[2];
    private static int screenWidth;
    private static int screenHeight;
    public static int paintViewHeight;
    public static int paintViewWidth;

    public static Bitmap cutBitmap;
    public static Bitmap cutPhotoBitmap;
    public static Bitmap cutMaskBitmap;



    // checking function
    public static boolean check(Bitmap b, int x, int y) {
        if (x < 0 || y < 0 || x >= b.getWidth() || y >= b.getHeight()) {
            return false;
        }
        return true;
    }

    // cordinates class
    public static class Cord {
        public int x;
        public int y;

        public Cord(int _x, int _y) {
            x = _x;
            y = _y;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Cord) {
                Cord cord = (Cord) obj;
                if (cord.x == x && cord.y == y) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Computed once at class load from the default direction of 30 degrees, which gives about
     * 0.5236 radians; later changes to direction do not update it.
     */
    public static double alpha = Math.toRadians(direction);

    /**
     * Encodes losslessly as PNG, where the quality argument has no effect. Base64.DEFAULT inserts
     * line breaks into the output.
     */
    public static String bitmapToPNGString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }


}
