package ak.im.utils;

/**
 * Where images are kept here.
 */
public class AvatarPathUtils {
    /**
     * The local file name of a source image, from its key on the server.
     */
    public static String getLocalSrcImageNameByKey(String key) {
        return key == null ? "" : key.substring(key.lastIndexOf('/') + 1);
    }

    /**
     * Where the group's own avatar image is kept.
     */
    public static String generateGroupAvatarAbsolutePath(String simpleName) {
        java.io.File dir = new java.io.File(FileUtils.getUserRootPath(), "avatar");
        dir.mkdirs();
        return new java.io.File(dir, "group_" + simpleName + ".jpg").getPath();
    }

    /**
     * Writes the image to path as PNG (JPEG when the name does not end in .png); recycles it after
     * when asked.
     */
    public static void saveImage(android.graphics.Bitmap bitmap, String path, boolean recycle) throws java.io.IOException {
        try (java.io.OutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(path.endsWith(".png") ? android.graphics.Bitmap.CompressFormat.PNG
                    : android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    /** As above, kept; a failure to write is only logged. */
    public static void saveImage(android.graphics.Bitmap bitmap, String path) {
        try {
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
        return android.graphics.Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
