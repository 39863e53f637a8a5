package ak.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.reactivex.Observable;

/**
 * Reads QR codes in images.
 */
public class QRCodeUtils {
    /**
     * The text of the QR code in the image file; an error when there is none.
     */
    public static Observable<String> recognizeQRCode(String path) {
        return Observable.fromCallable(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image:" + path);
            }
            return decode(bitmap);
        });
    }

    /**
     * The text of the QR code in the image; an error when there is none.
     */
    public static Observable<String> readQRCodeInfoFromBitmapByRX(Bitmap bitmap) {
        return Observable.fromCallable(() -> decode(bitmap));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
