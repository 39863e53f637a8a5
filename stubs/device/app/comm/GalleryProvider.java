// Stand-in for the phone's gallery: Android's MediaStore images provider (authority "media"), over
// the image files under stubs/gallery/ (a folder per album). Answers the images query with the
// columns _data, bucket_display_name, mime_type and date_added; a "mime_type like ?" selection
// and a "... DESC" order on date_added (newest first, then by name) are honoured.
package app.comm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryProvider extends ContentProvider {
    public static File root = new File("stubs/gallery").getAbsoluteFile();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The projection argument is ignored, so every row carries these four columns, whereas
        // MediaStore returns only the columns asked for.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
        String mimePrefix = selection != null && selection.startsWith("mime_type like") ? args[0].replace("%", "") : "";
        List<Object[]> rows = new ArrayList<>();
        File[] albums = root.listFiles(File::isDirectory);
        for (File album : albums == null ? new File[0] : albums) {
            File[] files = album.listFiles(File::isFile);
            for (File f : files == null ? new File[0] : files) {
                String name = f.getName().toLowerCase();
                String mime = "image/" + (name.endsWith(".gif") ? "gif" : name.endsWith(".png") ? "png" : "jpeg");
                if (mime.startsWith(mimePrefix)) {
                    rows.add(new Object[]{f.getPath(), album.getName(), mime, f.lastModified() / 1000});
                }
            }
        }
        rows.sort((a, b) -> ((String) a[0]).compareTo((String) b[0]));
        if (sortOrder != null && sortOrder.endsWith("DESC")) {
            rows.sort((a, b) -> Long.compare((Long) b[3], (Long) a[3]));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes do nothing here: insert gives null, and delete and update change nothing, while
     * MediaStore accepts new images.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
