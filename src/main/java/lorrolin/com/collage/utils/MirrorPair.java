package lorrolin.com.collage.utils;

/**
 * One mirror mode: the file name of its button image (under data/mirror_button/) and the mode
 * key the button is tagged with.
 */
public class MirrorPair {

    private String path;
    private String id;

    public MirrorPair(String path, String id) {
        this.path = path;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }
}
