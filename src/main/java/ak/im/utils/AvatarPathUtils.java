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
}
