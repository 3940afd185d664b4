package lorrolin.com.enhancemodule;

import com.lorrolin.common.StoreManager;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.enhancemodule.fragment.RecyclerEnhanceFragment;

public class EnhanceEditorModule implements IEditorModule {
    /**
     * Created on the first click and reused afterwards. Later clicks show the same fragment, bound
     * to the activity it is attached to.
     */
    RecyclerEnhanceFragment fragment =null;
    @Override
    public void onIconClick(IEditorMainPhoto context) {
        if (fragment == null)
            fragment = RecyclerEnhanceFragment.newInstance(context);
        context.changeMiddleFragment(fragment);
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto context) {

    }

    @Override
    public void onCloseClick(IEditorMainPhoto context) {
        StoreManager.setCurrentEffecdedBitmap(StoreManager.getCurrentBitmap());
        context.getImageViewCenter().setImageBitmap(StoreManager.getCurrentBitmap());
    }
}
