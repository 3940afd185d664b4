package lorrolin.com.editormodulecommon;

/**
 * An editor module listed in R.array.modules_list. The editor makes a new instance through the
 * public no-argument constructor on every tap of its icon.
 */
public interface IEditorModule {

    void onIconClick(IEditorMainPhoto editorMainPhoto);

    void onAcceptClick(IEditorMainPhoto editorMainPhoto);

    void onCloseClick(IEditorMainPhoto editorMainPhoto);
}
