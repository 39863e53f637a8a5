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
}
