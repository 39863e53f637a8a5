/*
 * Saves the held bitmap as a PNG in the cache folder and starts a send intent for it. The file
 * name carries the type and the current time, so each share writes a new file and does not
 * overwrite one another app may still be reading. The file reaches the other app as a file
 * provider URI with read permission.
 */
package ak.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Hands an image (type 1: a QR code card) to the apps that take images: kept in the cache, shared
 * through the file provider.
 */
public class QrCodeShareHelper {
    private final Activity activity;
    private final Context context;
    private final int type;
    private final Bitmap bitmap;

    public QrCodeShareHelper(Activity activity, Context context, int type, Bitmap bitmap) {
        this.activity = activity;
        this.context = context;
        this.type = type;
        this.bitmap = bitmap;
    }

    /**
     * Offers the image with the text; with chooser the person picks the app each time.
     */
    public void startShare(boolean chooser, String text) {
        try {
            // For example, type 1 gives "share-1-<millis>.png".
            File file = new File(FileUtils.getGlobalCachePath(), "share-" + type + "-" + System.currentTimeMillis() + ".png");
            AvatarPathUtils.saveImage(bitmap, file.getPath(), false);
            // Without the read grant flag, the receiving app could not open the content URI.
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, ChatUtils.getUriByFileProvider(context, file))
                    .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(chooser ? Intent.createChooser(send, null) : send);
        } catch (java.io.IOException e) {
            // When the save or the URI step fails, the error is logged and no app is started.
            ChatUtils.logException(e);
        }
    }
}
