/*
 * Holds one album's data: lists of image ids and orientations, its grid entries, an id, a name and
 * a thumbnail image id.
 */
package lorrolin.com.collage.utils;

import java.util.ArrayList;
import java.util.List;

public class AlbumItem {
    public List<Long> imageIdList = new ArrayList();
    public List<Integer> orientationList = new ArrayList();
    public List<GridViewItem> gridItems;
    public int ID;
    public String name;
    public long imageIdForThumb;
}
