/*
 * Builds QR code bitmaps from text and reads QR text from bitmaps or image files with ZXing. Every
 * method returns a cold Observable: nothing runs until subscription, on whatever scheduler the
 * caller picks. Any exception, such as ZXing finding no code, arrives as onError. Both readers
 * share decode, which turns the bitmap's pixels into luminance data for the reader.
 */
package ak.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import io.reactivex.Observable;

/**
 * Reads QR codes in images and draws them.
 */
public class QRCodeUtils {
    /**
     * The text as a QR code, black on white, 400 pixels square.
     */
    public static Observable<Bitmap> getQRCode(String content) {
        return Observable.fromCallable(() -> {
            // The matrix is at least 400 square and larger when the code does not fit; the bitmap
            // takes the matrix's own size.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    // One setPixel per pixel, so 160000 calls at 400 by 400.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        });
    }

    /**
     * The text of the QR code in the image file; an error when there is none.
     */
    public static Observable<String> recognizeQRCode(String path) {
        return Observable.fromCallable(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // decodeFile returns null for a missing or unreadable file, which becomes an error
            // here instead of a null pointer later.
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
        // One int per pixel, so a 4000 by 3000 image needs 12 million ints, about 48 MB, on top of
        // the bitmap itself.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // A stride equal to the width packs the rows one after another, the layout
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
