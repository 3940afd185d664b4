/*
 * Declares what a home screen offers other components: opening collage screens, starting
 * activities for results, per-option storage checks and its toolbar.
 */
package lorrolin.com.collage.activities;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

public interface IHomeScreenActivity {

     void openCollage(boolean isSinglePattern, boolean scrapbook, boolean isPatternSelected);

     void startActivityForResultI(Intent intent, int code);

     boolean checkAndRequestCollagePermissions();

     boolean checkAndRequestMirrorPermissions();

     boolean checkAndRequestScrapbookPermissions();

     Toolbar getToolbarI();

     /**
      * Request code for an image pick that opens the mirror screen.
      */
     int REQUEST_MIRROR = 3;


}
