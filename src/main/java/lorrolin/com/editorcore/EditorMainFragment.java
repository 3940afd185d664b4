/*
 * Builds a row of module icons from a resource array and, when one is tapped, creates that module
 * by reflection and hands it the host activity. Each icon's click target carries its index as a
 * string tag. The click handler and select() read that tag to find the module entry and the icon
 * view. The selected module is stored in currentModule for the host to read back. A tap takes one
 * of three paths: it goes through the host's close dialog while an accept action is showing, it
 * asks first about keeping unsaved edits, or it opens the module directly.
 */
package lorrolin.com.editorcore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorrolin.common.StoreManager;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

public class EditorMainFragment extends Fragment implements View.OnClickListener {

    public IEditorMainPhoto editorMainPhotoActivity;
    /**
     * One slot per entry of modules_list, holding that entry's string array; a slot stays null
     * when its entry is not a resource reference.
     */
    String[][] moduleListArray;
    /**
     * Parallel to moduleListArray and indexed by the same tag value, so select() can recolour the
     * icon for a tapped entry.
     */
    View[] moduleViewListArray;
    public int colorGrey;
    boolean isForColage = false;

    IEditorModule currentModule = null;
    View currentView = null;
    /**
     * Stays true until the first icon tap is handled; while true, the unsaved-edits check in
     * onClick is skipped.
     */
    boolean isFirst = true;

    public static EditorMainFragment newInstance(IEditorMainPhoto editorMainPhotoActivity){
        EditorMainFragment editorMainFragment = new EditorMainFragment();
        editorMainFragment.editorMainPhotoActivity = editorMainPhotoActivity;
        // The host must be an Activity, because it is cast to one here to resolve the highlight
        // colour.
        editorMainFragment.colorGrey = ContextCompat.getColor((Activity)editorMainPhotoActivity, R.color.md_grey_200);
        return editorMainFragment;
    }

    public void showForCollage(boolean isForColage){
        this.isForColage = isForColage;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_module_icons, container, false);

        initModules(inflater, v);

        return v;
    }

    public void initModules(LayoutInflater inflater, View v){

        TableRow tableRow = v.findViewById(R.id.table_row);
        tableRow.setGravity(Gravity.CENTER_HORIZONTAL);

        Resources res = getResources();
        // Entries of modules_list are references to string arrays, and index i of this array
        // becomes the tag of the i-th icon.
        TypedArray indexes = res.obtainTypedArray(R.array.modules_list);
        int size = indexes.length();
        moduleListArray = new String[size][];
        moduleViewListArray = new View[size];

        int id;
        for (int i = 0; i < size; i++) {

            id = indexes.getResourceId(i, 0);
            // getResourceId returns the default 0 for an entry that is not a resource, so that
            // entry gets no icon and leaves null slots in both arrays.
            if (id > 0) {
                // each module entry: [0] title, [1] drawable name, [2] module class path
                String[] moduleArray = res.getStringArray(id);
                moduleListArray[i] = moduleArray;

                View icon = inflater.inflate(R.layout.module_icon, tableRow, false);
                moduleViewListArray[i] = icon;

                TextView iconText = icon.findViewById(R.id.module_icon_text);
                LinearLayout iconMenu = icon.findViewById(R.id.module_menu_id);
                // The tag is the array index as text, so the third entry gets "2", and onClick and
                // select() parse it back.
                iconMenu.setTag("" + i);

                String moduleTitle = moduleArray[0];
                String iconName = moduleArray[1];

                iconText.setText(moduleTitle);

                ImageView image = icon.findViewById(R.id.module_icon);
                // The drawable is looked up by the name stored in the entry's second string.
                image.setImageResource(getResources().getIdentifier(iconName,
                        "drawable",
                        getActivity().getPackageName()));

                tableRow.addView(icon);

                iconMenu.setOnClickListener(this);
            }
        }
        // TypedArray must be recycled after use; every value has already been copied into the
        // arrays above.
        indexes.recycle();
    }

    public static String byIdName(Context context, String name){
        // Resolves a string resource from its name at runtime rather than from a generated id.
        Resources res = context.getResources();
        return res.getString(res.getIdentifier(name, "string", context.getPackageName()));
    }

    public static IEditorModule getFromString(String cls){
        IEditorModule ret = null;
        try {
            // The class named by the entry's third string must have a public no-argument
            // constructor and implement IEditorModule; any exception leaves the result null.
            ret = (IEditorModule)(Class.forName(cls).getConstructor().newInstance());
        } catch (Exception e) {
            // the module stays null when its class cannot be instantiated
        }
        return ret;
    }

    public IEditorModule getCurrentModule() {
        return currentModule;
    }

    private void select(View view){
        // Only the current highlight is cleared; if the slot is null, the previous view keeps its
        // tracking but loses its colour.
        int _pos = Integer.parseInt((String) view.getTag());
        View newView = moduleViewListArray[_pos];

        if (currentView!=null)
            currentView.setBackgroundColor(Color.TRANSPARENT);

        if (newView!=null) {
            newView.setBackgroundColor(colorGrey);
            currentView = newView;
        }
    }

    @Override
    public void onClick(final View view) {
        int _pos = Integer.parseInt((String) view.getTag());
        final IEditorModule module = getFromString(moduleListArray[_pos][2]);

        // While a module shows its accept action, the host's close dialog handles the switch and
        // receives the new module as the one to open next.
        if (editorMainPhotoActivity.isAcceptExist()){

            select(view);
            isFirst = false;
            editorMainPhotoActivity.closeFromModule(module);

        }else if (!isFirst && !StoreManager.getCurrentBitmap().equals(StoreManager.getCurrentEffecdedBitmap())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getResources().getString(R.string.text_save_image_question_from_module))
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.answer_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    select(view);
                                    isFirst = false;
                                    // Yes keeps the edits by making the effected bitmap the new
                                    // base before the next module opens.
                                    StoreManager.setCurrentBitmap(StoreManager.getCurrentEffecdedBitmap());
                                    module.onIconClick(editorMainPhotoActivity);
                                    currentModule = module;
                                    editorMainPhotoActivity.setControlLineVisible();
                                }
                            });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        // Cancel leaves the selection, the bitmaps and currentModule unchanged.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });


            builder.setNeutralButton(getResources().getString(R.string.answer_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            select(view);
                            // No discards the edits by copying the base bitmap over the effected
                            // one and showing the base again.
                            StoreManager.setCurrentEffecdedBitmap(StoreManager.getCurrentBitmap());
                            editorMainPhotoActivity.getImageViewCenter().setImageBitmap(StoreManager.getCurrentBitmap());
                            isFirst = false;
                            module.onIconClick(editorMainPhotoActivity);
                            currentModule = module;
                            editorMainPhotoActivity.setControlLineVisible();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }else{
            // With no pending edits, the module opens at once and the control line is revealed for
            // it.
            select(view);
            isFirst = false;
            module.onIconClick(editorMainPhotoActivity);
            currentModule = module;
            editorMainPhotoActivity.setControlLineVisible();
        }
    }
}
