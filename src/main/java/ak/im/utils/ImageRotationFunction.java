/*
 * A rotation step in an Rx chain. It reads the file's EXIF orientation and, for 90, 180 or 270
 * degrees, decodes, rotates and writes the bitmap over the same path, then passes the same File
 * on.
 */
package ak.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;

import io.reactivex.functions.Function;

/**
 * Turns a photo upright as its EXIF orientation says, writing it back in place.
 */
class ImageRotationFunction implements Function<File, File> {
    private final Context context;

    ImageRotationFunction(Context context) {
        this.context = context;
    }

    @Override
    public File apply(File f) throws Exception {
        int orientation = new ExifInterface(f.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Flipped or transposed orientations fall to 0, so such files are left untouched.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        // An upright file is never decoded, and a file that will not decode is passed on
        // unrotated.
        Bitmap bitmap = degrees == 0 ? null : BitmapFactory.decodeFile(f.getPath());
        if (bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            // The rotated copy is written in the format its extension picks, and saveImage then
            // recycles it.
            AvatarPathUtils.saveImage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true), f.getPath(), true);
        }
        return f;
    }
}
