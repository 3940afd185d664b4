/*
 * Hosts the photo editor. It loads a picture from a file path, from a collage, or from the bitmaps
 * already held in StoreManager, scales it, saves it and shows it, and it places
 * EditorMainFragment's icon row in the controls container. Modules swap the bottom and middle
 * fragments through this activity. The toolbar tag ("back"/"close") and the first menu item's
 * title (save/"done") act as a shared two-state flag. changeMenuToAccept and changeMenuToSave flip
 * that flag, and isAcceptExist and onOptionsItemSelected read it. Back and close go through
 * yes/no/cancel dialogs. Saving writes the bitmap to disk and either returns to the collage or
 * starts the share screen named by a string resource.
 */
package lorrolin.com.editorcore;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.lorrolin.common.OnResumeListener;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import java.io.File;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.editormodulecommon.ImageViewTouch;
import lorrolin.com.editormodulecommon.ImageViewTouchBase;

public class EditorMainPhoto extends AppCompatActivity implements IEditorMainPhoto {

    /**
     * Starts the editor for a picture file and finishes the calling activity, so back navigation
     * from the editor does not return to it.
     */
    public static void startFromHome(Activity activity, String picturePathOrNull, boolean isCamera) {
        Intent intent = new Intent(activity, EditorMainPhoto.class);
        intent.putExtra("arg_picture_path", picturePathOrNull);
        intent.putExtra("arg_is_camera", isCamera);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startFromCamera(Activity activity, String picturePathOrNull) {
        Intent intent = new Intent(activity, EditorMainPhoto.class);
        intent.putExtra("arg_picture_path", picturePathOrNull);
        intent.putExtra("arg_is_camera", true);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startFromHome(Activity activity, String picturePathOrNull) {
        Intent intent = new Intent(activity, EditorMainPhoto.class);
        intent.putExtra("arg_picture_path", picturePathOrNull);
        intent.putExtra("arg_is_camera", false);
        activity.startActivity(intent);
        activity.finish();
    }
    
    /**
     * Passes no picture path; onCreate takes the collage branch and uses the bitmap already in
     * StoreManager. CLEAR_TOP reuses an existing editor instance on the stack, and the caller is
     * not finished.
     */
    public static void startFromCollage(Activity activity, boolean isCamera, boolean forCollage) {
        Intent intent = new Intent(activity, EditorMainPhoto.class);
        intent.putExtra("arg_is_camera", isCamera);
        intent.putExtra("from_collage", forCollage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Passed to Utils.scaleDown each time a picture is loaded for display.
     */
    final public static int IMAGE_SIZE = 600;
    private File fileToUpload;

    ImageViewTouch imageViewCenter;
    public Bitmap bitmap;
    ProgressBar progressBar;

    EditorMainFragment mainMenuFragment;
    View controlLine;
    private File photoPath;
    AlertDialog saveImageAlert;
    Toolbar toolbar;
    /**
     * Set by closeFromModule when a module tap is pending, and read by acceptFinished to decide
     * whether to open that module.
     */
    private boolean callAcceptFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_main_photo);

        imageViewCenter = this.findViewById(R.id.imageViewCenter);

        controlLine =  this.findViewById(R.id.control_line);

        progressBar = this.findViewById(R.id.progress_bar_edit);

        toolbar = findViewById(R.id.postToolbar);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
        toolbar.setTag("back");

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbtnBackClick();
            }
        });

        String picturePathOrNull = getIntent().getStringExtra("arg_picture_path");

        // The fragment must exist before setInitialFragments, which places it in the controls
        // container.
        mainMenuFragment = EditorMainFragment.newInstance(this);
        if (getIntent().getBooleanExtra("from_collage", false)){
            mainMenuFragment.showForCollage(true);
        }
        else {
            mainMenuFragment.showForCollage(false);
        }

        setInitialFragments();

        if(getIntent().getBooleanExtra("from_collage", false)){
            // A collage is written to a new output file, and its bitmap becomes both the base and
            // the effected bitmap so that no edits count as pending.
            photoPath = Utils.getOutputMediaFile();
            Utils.saveBitmap(StoreManager.getCurrentBitmap(), photoPath);
            StoreManager.setCurrentEffecdedBitmap(StoreManager.getCurrentBitmap());
            showTakenPicture(StoreManager.getCurrentBitmap());
        }
        else if (picturePathOrNull != null) {
            // The shared bitmaps are cleared before loading the new file, so nothing from an
            // earlier session can be read in the meantime.
            StoreManager.setCurrentBitmap(null);
            StoreManager.setCurrentEffecdedBitmap(null);
            photoPath = new File(picturePathOrNull);
            StoreManager.picturePath = picturePathOrNull;
            // The same scaled bitmap is stored as both base and effected, so the fragment's
            // unsaved-edits check starts out equal.
            Bitmap _tempBitmap = Utils.scaleDown(Utils.correctBitmap(bitmap, picturePathOrNull), IMAGE_SIZE, true);
            StoreManager.setCurrentBitmap(_tempBitmap);
            StoreManager.setCurrentEffecdedBitmap(_tempBitmap);
            showTakenPicture(StoreManager.getCurrentBitmap());
        }else if(getIntent().getBooleanExtra("contain_frame", false)) {

            // This branch and the two below do the same thing: they resume from the stored path
            // and the effected bitmap, and do nothing if no path was stored.
            if (StoreManager.picturePath != null) {
                photoPath = new File(StoreManager.picturePath);
                showTakenPicture(StoreManager.getCurrentEffecdedBitmap());
            }

        }else if (getIntent().getBooleanExtra("contain_sticker", false)) {

            if (StoreManager.picturePath != null) {
                photoPath = new File(StoreManager.picturePath);
                showTakenPicture(StoreManager.getCurrentEffecdedBitmap());
            }

        }else{

            if (StoreManager.picturePath != null) {
                photoPath = new File(StoreManager.picturePath);
                showTakenPicture(StoreManager.getCurrentEffecdedBitmap());
            }
        }
    }
    
    @Override
    public File getPhotoPath() {
        return photoPath;
    }

    private void showTakenPicture(Bitmap bitmap) {

        this.bitmap = bitmap;

        // A null or recycled bitmap leaves the view and the file untouched.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {

            // Both values of arg_is_camera scale the same way.
            if (getIntent().getBooleanExtra("arg_is_camera", false)){
                this.bitmap = Utils.scaleDown(this.bitmap, IMAGE_SIZE, true);
            }else{
                this.bitmap = Utils.scaleDown(this.bitmap, IMAGE_SIZE, true);
            }

            // The scaled copy overwrites photoPath, so the file matches what is displayed.
            Utils.saveBitmap(this.bitmap, photoPath);
            imageViewCenter.setImageBitmap(this.bitmap);
        }
    }

    @Override
    public void changeBottomFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.controls_container, fragment).commit();
    }

    @Override
    public void changeMiddleFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.preview_container, fragment).commit();
    }

    @Override
    public ImageViewTouch getImageViewCenter(){
        return imageViewCenter;
    }

    @Override
    public void changeMainBitmap (Bitmap newPhoto) {
        // The previously shown bitmap is recycled before it is replaced.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        bitmap = newPhoto;

        // The new bitmap becomes both base and effected, which clears any pending edits from the
        // fragment's point of view.
        StoreManager.setCurrentBitmap(newPhoto);
        StoreManager.setCurrentEffecdedBitmap(newPhoto);

        imageViewCenter.setImageBitmap(bitmap);
        imageViewCenter.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    @Override
    public void setInitialFragments(){
        // Restores the icon row, hides the module controls and clears the preview area with an
        // empty fragment.
        changeBottomFragment(mainMenuFragment);
        controlLine.setVisibility(View.GONE);
        changeMiddleFragment(new Fragment());
    }

    @Override
    public void setControlLineVisible(){

        controlLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void acceptFinished() {

        // Runs only when closeFromModule recorded a pending module; that module was already made
        // current, so this opens it.
        if (callAcceptFinished) {
            IEditorModule module = mainMenuFragment.getCurrentModule();
            if (module != null) {
                module.onIconClick(outer);
            }
        }
    }

    @Override
    public void closeFromModule(final IEditorModule module) {

        // A null module means the close came from the toolbar, so nothing is opened afterwards.
        if (module!=null)
            callAcceptFinished = true;
        else
            callAcceptFinished = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(EditorMainPhoto.this);
        builder.setMessage(getResources().getString(R.string.text_save_image_question_from_module))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.answer_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The open module is read before currentModule is replaced, so for
                                // example tapping icon B while A is open calls A's accept or
                                // close, then leaves B current.
                                IEditorModule openModule = mainMenuFragment.getCurrentModule();
                                if (openModule!=null) {

                                    if (module!=null)
                                        mainMenuFragment.currentModule = module;

                                    // The yes path does not call acceptFinished itself.
                                    openModule.onAcceptClick(outer);

                                    changeMenuToSave();

                                    setInitialFragments();
                                }
                            }
                        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });


        builder.setNeutralButton(getResources().getString(R.string.answer_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        IEditorModule openModule = mainMenuFragment.getCurrentModule();
                        if (openModule!=null) {

                            if (module!=null)
                                mainMenuFragment.currentModule = module;

                            openModule.onCloseClick(outer);

                            changeMenuToSave();

                            setInitialFragments();

                            // After module A is closed, acceptFinished opens the pending module B
                            // through its onIconClick.
                            if (module!=null)
                                acceptFinished();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void backButtonAlertBuilder(){

        AlertDialog.Builder builder = new AlertDialog.Builder(EditorMainPhoto.this);
        builder.setMessage(getResources().getString(R.string.text_save_image_question))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.answer_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                acceptForward();
                            }
                        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });


        builder.setNeutralButton(getResources().getString(R.string.answer_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try{
                            // No leaves without saving by starting the home activity named in a
                            // string resource; if the class cannot be found, the editor stays
                            // open.
                            Intent intent = new Intent(EditorMainPhoto.this, Class.forName(getResources().getString(R.string.home_screen_activity_path)));
                            startActivity(intent);
                            overridePendingTransition(0,0);
                            EditorMainPhoto.this.finish();
                        }catch (ClassNotFoundException e){
                            e.printStackTrace();
                        }
                    }
                });

        saveImageAlert = builder.create();
        saveImageAlert.show();

    }

    private void acceptForward(){

        // Commits the effected bitmap as the base and as the bitmap to save, when one exists.
        if (StoreManager.getCurrentEffecdedBitmap() != null) {
            StoreManager.setCurrentBitmap(StoreManager.getCurrentEffecdedBitmap());
            bitmap = StoreManager.getCurrentEffecdedBitmap();
        }

        // A fresh output file is used when no path was set, for example when no picture path and
        // no stored path were available.
        if (photoPath == null) {
            photoPath = Utils.getOutputMediaFile();
        }

        Utils.saveBitmap(bitmap, photoPath);
        fileToUpload = photoPath;

        if (getIntent().getBooleanExtra("from_collage", false)){

            // A collage session returns to the previous screen instead of opening the share
            // screen.
            back();

        }else{
            try {
                Intent intent = new Intent(EditorMainPhoto.this, Class.forName(getResources().getString(R.string.save_share_image_activity_path)));
                intent.putExtra("imagePath", fileToUpload.getAbsolutePath());
                startActivity(intent);
                this.finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void onbtnBackClick(){

        // The toolbar tag chooses the action: "back" leaves the editor (after asking, unless it
        // came from a collage), and "close" asks about the open module with no module pending.
        if (("back").equals(toolbar.getTag())) {

            if (getIntent().getBooleanExtra("from_collage", false)){
                back();
            }
            else
                backButtonAlertBuilder();

        }else if (("close").equals(toolbar.getTag())){
            closeFromModule(null);
        }
    }

    @Override
    public void onBackPressed() {

        Log.d("EditorMainPhoto", "onBackPressed");

        onbtnBackClick();

    }

    private void back() {
        // Calls the framework's back handling directly, because the overridden onBackPressed would
        // route back into onbtnBackClick.
        super.onBackPressed();
    }

    OnResumeListener onResumeListener = null;

    @Override
    public void setOnResumeListener(OnResumeListener onResumeListener) {
        this.onResumeListener = onResumeListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (onResumeListener!=null){
            onResumeListener.onResume();
        }
    }

    @Override
    public void changeMenuToAccept() {

        // Before onCreateOptionsMenu runs menuG is null, so the flag is not switched and
        // isAcceptExist stays false.
        if (menuG != null) {

            menuG.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_black_24dp));
            // The "done" title is the flag that isAcceptExist and onOptionsItemSelected test.
            menuG.getItem(0).setTitle("done");

            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
            toolbar.setTag("close");

        }
    }

    @Override
    public void changeMenuToSave(){
        if (menuG != null) {
            menuG.getItem(0).setIcon(null);
            menuG.getItem(0).setTitle(R.string.text_action_save);

            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
            toolbar.setTag("back");
        }
    }

    private Menu menuG;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_post, menu);

        menuG = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If the post item is not in its "done" state, it saves and leaves through acceptForward.
        if (!"done".equals(item.getTitle())) {
            if (item.getItemId() == R.id.action_post) {

                acceptForward();

                return true;
            }
        }else{

            if (item.getItemId() == R.id.action_post) {

                IEditorModule module = mainMenuFragment.getCurrentModule();
                if (module != null) {
                    // Clearing the flag first stops a pending module from being opened once this
                    // accept completes.
                    callAcceptFinished = false;
                    module.onAcceptClick(this);

                    changeMenuToSave();

                    setInitialFragments();
                }
            }
        }
        // Every item is reported as handled, including unmatched ones.
        return true;
    }

    @Override
    public Dialog getLoadingDialog(Context context, int resId_message, boolean cancelable) {
        return getLoadingDialog(context, context.getString(resId_message), cancelable);
    }

    @Override
    public void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isAcceptExist() {
        return menuG!=null && "done".equals(menuG.getItem(0).getTitle());
    }

    public Dialog getLoadingDialog(Context context, String message, boolean cancelable) {
        // Only builds the dialog; the caller shows and dismisses it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Lets the anonymous dialog listeners pass this activity to modules, where this would refer to
     * the listener.
     */
    EditorMainPhoto outer = this;
}
