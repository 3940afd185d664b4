package com.lorrolin.socialnetwork.utils;

public class AppConfig {

    /**
     * The profile adapter adds this to its loaded count for every page it requests.
     */
    public static int RESULT_PER_PAGE = 10;

    public static String HOST = com.lorrolin.common.AppConfig.HOST;


    public static String URL_USER_UPDATE_PROFILE_INFO = HOST + "get_and_update_profile_info.php";
    public static String URL_USER_DEFAULT_PHOTO = HOST + "data/default/profile/default";
    public static String URL_IMAGE__PROFILE_UPLOAD =  HOST + "user_profile_image_upload_1.php";
    public static String URL_USER_PROFILE_INFO = HOST + "get_profile_info.php";
    public static String URL_PROFILE_IMAGES_GET =  HOST + "user_profile_images_get.php?t=6446";
    public static String URL_USER_SEARCH = HOST + "search_user.php";
    public static String URL_USER_NOTIFICATION_INFO = HOST + "get_notification.php";
    public static String URL_LOGIN = HOST + "login.php?afsdfas=12121";
    public static String URL_IMAGE_LIKE =  HOST + "image_like.php?t=6446";
    public static String URL_USER_FOLLOWERS_INFO = HOST + "get_followers.php";
    public static String URL_USER_FOLLOW_INFO = HOST + "get_follow.php";
    public static String URL_IMAGE_GET =  HOST + "image_get.php?t=6446";
    public static String URL_IMAGE_REPORT =  HOST + "report_photo.php?t=6446";
    public static String URL_IMAGE_DELETE =  HOST + "delete_photo.php?t=6446";
    public static String URL_TOKEN = HOST + "save_token.php?afsdfas=12121";

    /**
     * Checked in order: a full http URL is returned as given. A stored name longer than two
     * characters other than "null" goes through Helper.getProfilePicPath. Next comes the Facebook
     * picture when fbUserId is set and is not "", "-1" or "null". Last is the default of that size,
     * e.g. picSize "tiny" gives HOST + "data/default/profile/default_tiny.jpg".
     */
    public static String getUserPhoto(String photo, String fbUserId,String picSize) {

        if (photo != null && photo.startsWith("http"))
            return photo;

        if (photo != null && !photo.equals("null") && photo.length() > 2) {

            return Helper.getProfilePicPath(photo, picSize);
        }

        if (!"".equals(fbUserId) && !"-1".equals(fbUserId) && fbUserId != null && !fbUserId.equals("null")) {

            photo = getFaceBookUserPic(fbUserId);


        } else if (photo == null || !photo.startsWith("http") || "".equals(photo) || "null".equals(photo)) {
            photo = AppConfig.URL_USER_DEFAULT_PHOTO + "_" + picSize + ".jpg";
        }

        return photo;

    }

    public static String getFaceBookUserPic(String userId) {
        return "https://graph.facebook.com/" + userId + "/picture?type=small";
    }

    /**
     * Same default path as the last case of getUserPhoto.
     */
    public static String getUrlUserDefaultPhoto(String picSize){
        return AppConfig.URL_USER_DEFAULT_PHOTO + "_" + picSize + ".jpg";
    }
}
