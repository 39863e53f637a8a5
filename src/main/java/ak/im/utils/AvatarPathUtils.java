/*
 * Helpers for image files: local names and paths, writing a Bitmap to disk, telling pictures and
 * GIFs from other files, and scaling or wrapping bitmaps for views. Folders come from FileUtils,
 * and saveImage is used both directly and through its logging overload.
 */
package ak.im.utils;

/**
 * Where images are kept here.
 */
public class AvatarPathUtils {
    /**
     * The local file name of a source image, from its key on the server.
     */
    public static String getLocalSrcImageNameByKey(String key) {
        // Keeps what follows the last slash, so "a/b/c.jpg" gives "c.jpg"; with no slash
        // lastIndexOf is -1, so the whole key is kept.
        return key == null ? "" : key.substring(key.lastIndexOf('/') + 1);
    }

    /**
     * Writes the image to path as PNG (JPEG when the name does not end in .png); recycles it after
     * when asked.
     */
    public static void saveImage(android.graphics.Bitmap bitmap, String path, boolean recycle) throws java.io.IOException {
        // The quality of 100 matters only for JPEG, and the stream is closed before any recycle.
        try (java.io.OutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(path.endsWith(".png") ? android.graphics.Bitmap.CompressFormat.PNG
                    : android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Where the group's own avatar image is kept.
     */
    public static String generateGroupAvatarAbsolutePath(String simpleName) {
        java.io.File dir = new java.io.File(FileUtils.getUserRootPath(), "avatar");
        dir.mkdirs();
        // The name always ends in .jpg, so saveImage writes this avatar as JPEG.
        return new java.io.File(dir, "group_" + simpleName + ".jpg").getPath();
    }

    /** Whether the file reads as a picture. */
    public static boolean isImage(String path) {
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        // Only the header is read, so no pixels are loaded; outMimeType stays null when the file
        // cannot be decoded.
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, o);
        return o.outMimeType != null;
    }

    /**
     * Whether the file is a GIF (its first bytes read "GIF8").
     */
    public static boolean isGifImage(String path) {
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            // A file shorter than four bytes, or one that cannot be opened, gives false.
            return in.read(head) == 4 && "GIF8".equals(new String(head, java.nio.charset.StandardCharsets.US_ASCII));
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static android.graphics.drawable.Drawable bitmapToDrawable(android.graphics.Bitmap bitmap) {
        // The app's resources give the drawable the screen density.
        return new android.graphics.drawable.BitmapDrawable(ak.im.AppContext.get().getResources(), bitmap);
    }

    /**
     * A full-screen picture: fitted into the screen at first, zoomed in up to four times.
     */
    public static void configScaledImageView(com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView view) {
        view.setMinimumScaleType(com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        view.setMaxScale(4f);
    }

    /** saveImage keeping the image (not recycled); a failure to write is only logged. */
    public static void saveImage(android.graphics.Bitmap bitmap, String path) {
        try {
            // The IOException is caught here, so callers need no try block.
            saveImage(bitmap, path, false);
        } catch (java.io.IOException e) {
            Logger.w("AvatarPathUtils", "not saved:" + e);
        }
    }

    /** The picture the bytes hold; null when they hold none. */
    public static android.graphics.Bitmap bytesToBitmap(byte[] bytes) {
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The picture scaled to width x height. */
    public static android.graphics.Bitmap zoomBitmap(android.graphics.Bitmap bitmap, int width, int height) {
        // Filtering is on; the aspect ratio is kept only if the caller's width and height keep it.
        return android.graphics.Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
