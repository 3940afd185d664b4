/*
 * Builds remote asset URLs and starts other screens by reflection. The base host comes from the
 * shared common AppConfig, and each category folder prefix is that host plus a fixed "data/..."
 * path. Each get...Path method returns its prefix joined to the given file name, or null when the
 * name is null. startSave opens a save/share screen named in a string resource and closes the
 * caller; callMainPhoto calls a static entry method on an editor class found by name.
 */
package lorrolin.com.collage.utils;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;

import lorrolin.com.collage.R;

public class AppConfig {
    /**
     * HOST is read once when this class initializes, and the prefixes below are concatenated at
     * that time, so reassigning HOST later leaves them unchanged.
     */
    public static String HOST = com.lorrolin.common.AppConfig.HOST;
    public static String HOST_BORDER = HOST + "data/border/";
    public static String HOST_BORDER_THUMB = HOST + "data/border_thumb/";

    public static String HOST_TEXTURE =HOST+"data/texture/";
    public static String HOST_OVERLAY =HOST+"data/overlay/";

    public static String HOST_COLLAGE = HOST + "data/collage/";
    public static String HOST_MIRROR_BUTTON = HOST + "data/mirror_button/";
    public static String HOST_MIRROR_3D_BUTTON = HOST + "data/mirror_3d_button/";
    public static String HOST_MIRROR_3D = HOST + "data/mirror_3d/";

    public static String HOST_PATTERN2 = HOST + "data/pattern_all/";
    public static String HOST_FILTER_THUMB =
            HOST+"data/filter_thumb/";

    public static String HOST_TEXTURE_THUMB = HOST + "data/texture_thumb/";
    public static String HOST_OVERLAY_THUMB = HOST + "data/overlay_thumb/";

    /**
     * pathVal is appended as is, with no separator or encoding added; for example "b.png" becomes
     * HOST + "data/border/b.png".
     */
    public static String getBorderPath(String pathVal) {
        if (pathVal != null) {
            return HOST_BORDER + pathVal;
        } else {
            return null;
        }
    }

    public static String getBorderThumbPath(String pathVal) {
        if (pathVal != null) {
            return HOST_BORDER_THUMB + pathVal;
        } else return null;
    }

    public static String getTexturePath(String pathVal) {
        if (pathVal != null) {
            return HOST_TEXTURE + pathVal;
        } else {
            return null;
        }
    }

    public static String getOverlayPath(String pathVal) {
        if (pathVal != null) {
            return HOST_OVERLAY + pathVal;
        } else {
            return null;
        }
    }

    public static String getMirror3DButtonPath(String pathVal) {
        if (pathVal != null) {
            return HOST_MIRROR_3D_BUTTON + pathVal;
        }
        return null;
    }

    public static String getMirror3DPath(String pathVal) {
        if (pathVal != null) {
            return HOST_MIRROR_3D + pathVal;
        }
        return null;
    }

    public static String getMirrorButtonPath(String pathVal) {
        if (pathVal != null) {
            return HOST_MIRROR_BUTTON + pathVal;
        }
        return null;
    }

    public static String getCollageImagePath(String pathVal) {
        if (pathVal != null) {
            return HOST_COLLAGE + pathVal;
        }
        return null;
    }

    public static String getPattern2Path(String pathVal) {
        if (pathVal != null) {
            return HOST_PATTERN2 + pathVal;
        }
        return null;
    }

    public static String getTextureThumbPath(String pathVal) {
        if (pathVal != null) {
            return HOST_TEXTURE_THUMB + pathVal;
        }
        return null;
    }

    public static String getOverlayThumbPath(String pathVal) {
        if (pathVal != null) {
            return HOST_OVERLAY_THUMB + pathVal;
        }
        return null;
    }

    public static String getFilterThumbPath(String pathVal) {
        if (pathVal != null) {
            return HOST_FILTER_THUMB + pathVal;
        }
        return null;
    }

    /**
     * The target class name is read from the save_share_image_activity_path string resource, and
     * the image path travels as the "imagePath" extra. If no class has that name, the stack trace
     * is printed and the current activity stays open.
     */
    public static void startSave(Activity curActivity, String ImagePath) {


        try {
            Class<?> activityClass = Class.forName(curActivity.getResources().getString(R.string.save_share_image_activity_path));
            Intent i = new Intent(curActivity, activityClass);
            i.putExtra("imagePath", ImagePath);
            curActivity.startActivity(i);
            // finish() runs only after startActivity returns, so the caller closes once the save
            // screen has been launched.
            curActivity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * startFromCollage(Activity, boolean, boolean) is invoked with a null receiver, so it must be
     * static. Any failure in the lookup or the call, including an exception thrown inside the
     * method, is caught and only printed.
     */
    public static void callMainPhoto(Activity curActivity, boolean removeAd,boolean removeApp) {
        try {
            Class<?> activityClass = Class.forName("lorrolin.com.editorcore.EditorMainPhoto");
            Method m = activityClass.getMethod("startFromCollage", Activity.class, boolean.class,boolean.class);
            m.invoke(null, curActivity, removeAd,removeApp);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
