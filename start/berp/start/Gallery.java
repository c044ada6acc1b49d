/*
 * Stands in for the device's image store under Robolectric, so the app's image queries see a list
 * of file paths that a test chooses. show fills the static path list and registers the provider
 * under the media authority, and query turns that list into a cursor. The insert, delete and
 * update methods leave the list untouched.
 */
package berp.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's image store (MediaStore) under Robolectric: it lists the picture files put on the device. */
public class Gallery extends ContentProvider {
    /**
     * The list is static, so every provider instance that Robolectric creates reads the same
     * paths.
     */
    private static final List<String> PATHS = new ArrayList<>();

    /** Puts these picture files on the device, in place of those before. */
    public static void show(String... paths) {
        PATHS.clear();
        PATHS.addAll(Arrays.asList(paths));
        // Registering again after the list changes is harmless, because any instance's query reads
        // the shared list.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Projection, selection, args and sort are all ignored: the cursor always has only the
        // DATA column, with one row per path in the order they were shown.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String p : PATHS) c.addRow(new Object[]{p});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports the PNG type, whatever path it names.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
