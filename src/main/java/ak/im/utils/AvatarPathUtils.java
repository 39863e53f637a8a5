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

    public static void saveImage(android.graphics.Bitmap bitmap, String path) throws java.io.IOException {
        saveImage(bitmap, path, false);
    }

    /** The picture the bytes hold; null when they hold none. */
    public static android.graphics.Bitmap bytesToBitmap(byte[] bytes) {
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
