package com.lorrolin.common;

/**
 * Which first-visit info dialogs have been shown. StoreManager keeps it in SharedPreferences.
 */
public class DialogInfo {
    public boolean is_shown_blur_dialog = false;
    public boolean is_shown_cut_dialog = false;
    public boolean is_shown_splash_dialog = false;
}
