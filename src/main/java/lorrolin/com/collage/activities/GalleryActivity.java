/*
 * Loads every photo MediaStore lists into per-bucket albums once, in onCreate, then drives one
 * GridView whose adapter reads whichever list shown points at: the album cells or the cells of the
 * open album. Tapping an album points shown at its photos. Tapping a photo adds or removes it in
 * two parallel lists of ids and orientations, which persist across albums. Back returns from an
 * album to the album cells, and Done copies the picks, in tap order, into arrays for
 * CollageActivity along with the scrapbook flag of the launching intent.
 */
package lorrolin.com.collage.activities;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lorrolin.com.collage.R;
import lorrolin.com.collage.utils.AlbumItem;
import lorrolin.com.collage.utils.GridViewItem;

/**
 * Picks several photos for a collage or a scrapbook: first the albums of MediaStore, then the
 * photos of the album tapped; a tap picks or unpicks a photo, Done opens the collage screen.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Boolean intent extra read on Done and passed on to CollageActivity; when it is absent, false
     * is passed.
     */
    public static final String EXTRA_SCRAPBOOK = "scrapbook";

    /**
     * Indexed like albumCells: the folder cell at position p belongs to albums.get(p), which the
     * click handler relies on.
     */
    private final List<AlbumItem> albums = new ArrayList<>();
    private final List<GridViewItem> albumCells = new ArrayList<>();
    /** The cells shown: the albums, or the photos of openAlbum. */
    private List<GridViewItem> shown = albumCells;
    private AlbumItem openAlbum;
    /**
     * pickedIds and pickedOrientations stay index-aligned: each add or remove touches both at the
     * same position, so Done can pair them by index.
     */
    private final List<Long> pickedIds = new ArrayList<>();
    private final List<Integer> pickedOrientations = new ArrayList<>();
    /**
     * Default sizing counts entries, so up to 60 decoded thumbnails are kept, keyed by image id,
     * and the least recently used is dropped first.
     */
    private final LruCache<Long, Bitmap> thumbnails = new LruCache<>(60);
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_gallery);
        loadAlbums();

        final TextView count = findViewById(R.id.galleryCount);
        GridView grid = findViewById(R.id.galleryGrid);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public Object getItem(int position) {
                return shown.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null)
                    view = getLayoutInflater().inflate(R.layout.collage_gallery_item, parent, false);
                GridViewItem item = shown.get(position);
                // Decodes only on a cache miss; a null decode is not cached, so it is tried again
                // the next time the cell is bound.
                Bitmap thumbnail = thumbnails.get(item.imageIdForThumb);
                if (thumbnail == null && (thumbnail = item.getImage()) != null)
                    thumbnails.put(item.imageIdForThumb, thumbnail);
                ((ImageView) view.findViewById(R.id.galleryImage)).setImageBitmap(thumbnail);
                TextView text = view.findViewById(R.id.galleryText);
                text.setText(item.getFolderName() + " (" + item.count + ")");
                // The caption shows only on folder cells, with the photo count they were built
                // with.
                text.setVisibility(item.isDirectory() ? View.VISIBLE : View.GONE);
                view.setBackgroundColor(item.selectedItemCount > 0
                        ? ContextCompat.getColor(GalleryActivity.this, R.color.collage_selected) : Color.TRANSPARENT);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridViewItem item = shown.get(position);
                if (item.isDirectory()) {
                    // Valid because album cells and albums share positions.
                    openAlbum = albums.get(position);
                    shown = openAlbum.gridItems;
                } else if (item.selectedItemCount > 0) {
                    // The id is boxed and matched by value, and remove(int) then removes by index
                    // from both lists, keeping them aligned.
                    int at = pickedIds.indexOf(item.imageIdForThumb);
                    pickedIds.remove(at);
                    pickedOrientations.remove(at);
                    item.selectedItemCount = 0;
                } else {
                    pickedIds.add(item.imageIdForThumb);
                    // The photo's position in the open album also indexes orientationList, which
                    // loadAlbums filled in the same order as gridItems.
                    pickedOrientations.add(openAlbum.orientationList.get(position));
                    item.selectedItemCount = 1;
                }
                count.setText(getString(R.string.collage_selected, pickedIds.size()));
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.galleryDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing picked, Done does nothing.
                if (pickedIds.isEmpty())
                    return;
                long[] ids = new long[pickedIds.size()];
                int[] orientations = new int[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = pickedIds.get(i);
                    orientations[i] = pickedOrientations.get(i);
                }
                CollageActivity.start(GalleryActivity.this, ids, orientations, getIntent().getBooleanExtra(EXTRA_SCRAPBOOK, false));
            }
        });
    }

    /** One AlbumItem per MediaStore bucket, newest photos first, and one folder cell each. */
    private void loadAlbums() {
        // Columns are read by index in projection order: 0 id, 1 bucket id, 2 bucket name, 3
        // orientation. Rows come newest first, so each album's first row, its thumbnail, is its
        // newest photo, and albums appear in the order of their newest photo.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty and the grid blank.
        if (cursor == null)
            return;
        // Finds an album by bucket id in one lookup, while albums keeps the order of first
        // appearance.
        Map<Integer, AlbumItem> byBucket = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            int orientation = cursor.getInt(3);
            AlbumItem album = byBucket.get(cursor.getInt(1));
            if (album == null) {
                album = new AlbumItem();
                album.ID = cursor.getInt(1);
                album.name = cursor.getString(2);
                album.imageIdForThumb = id;
                album.gridItems = new ArrayList<>();
                byBucket.put(album.ID, album);
                albums.add(album);
            }
            album.imageIdList.add(id);
            album.orientationList.add(orientation);
            album.gridItems.add(new GridViewItem(this, album.name, "", false, id, orientation));
        }
        cursor.close();
        // Each album got a row when it was created, so orientationList.get(0) exists; it is the
        // orientation of the thumbnail photo.
        for (AlbumItem album : albums)
            albumCells.add(new GridViewItem(this, album.name, String.valueOf(album.imageIdList.size()), true,
                    album.imageIdForThumb, album.orientationList.get(0)));
    }

    @Override
    public void onBackPressed() {
        // At the album level, back leaves the screen; inside an album it only returns to the album
        // cells, keeping the picks.
        if (shown == albumCells) {
            super.onBackPressed();
            return;
        }
        shown = albumCells;
        adapter.notifyDataSetChanged();
    }
}
