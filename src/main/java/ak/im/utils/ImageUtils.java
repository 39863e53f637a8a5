/*
 * Loads an image from a content URI as a bitmap whose longest side is at most about MAX_SIDE
 * pixels, turned to match its EXIF orientation. The URI is read three times: for the pixel bounds,
 * for the sampled decode and for the EXIF tag, because each read uses up its stream.
 */
package ak.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Pictures read for sending: scaled down to at most MAX_SIDE pixels a side and turned upright.
 */
public class ImageUtils {
    static final int MAX_SIDE = 1280;

    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws java.io.IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side divided by it fits. For 4000x3000: 4000 >
        // 1280, then 2000 > 1280, then 1000 fits, so inSampleSize 4 decodes about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        int orientation;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        // Only the three plain rotations are mapped; any other tag value, mirrored ones included,
        // leaves the bitmap as decoded.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        // A failed decode yields null, which is returned as is rather than rotated.
        if (degrees == 0 || bitmap == null) return bitmap;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
