/*
 * Keeps pan offsets and a zoom level between calls. It draws the bitmap on a black canvas,
 * translated so that the scaled image's centre sits at the canvas centre plus the offsets.
 */
package app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws ImagePreView's image: centred, scaled by ImagePreView.baseScale times the zoom level, moved
 * by the distances dragged; with the border limit an image larger than the screen keeps its edges
 * outside the screen and a smaller one stays centred.
 */
public class PreviewRenderer {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float offsetX;
    private float offsetY;
    private float zoomLevel = 1;

    public PreviewRenderer(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Caps an offset at half the amount by which size exceeds the screen. For example, size 1200
     * on a 1080 screen allows ±60, so 100 becomes 60, while size 800 has no overflow and forces 0.
     */
    private static float limit(float offset, float size, int screen) {
        float max = Math.max(0, (size - screen) / 2);
        return Math.max(-max, Math.min(max, offset));
    }

    public void drawSelf(Canvas canvas, int sX, int sY, boolean isBorderLimit) {
        float scale = ImagePreView.baseScale * zoomLevel;
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        // Deltas accumulate across calls, so a call with 0, 0 simply redraws at the stored
        // position.
        offsetX += sX;
        offsetY += sY;
        if (isBorderLimit) {
            offsetX = limit(offsetX, w, canvas.getWidth());
            offsetY = limit(offsetY, h, canvas.getHeight());
        }
        canvas.drawColor(Color.BLACK);
        // save and restore keep the translate and scale from affecting later drawing on this
        // canvas.
        canvas.save();
        canvas.translate((canvas.getWidth() - w) / 2 + offsetX, (canvas.getHeight() - h) / 2 + offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    public void zoom(Canvas canvas, float zoomLevel) {
        // This is an absolute level, not a factor. The redraw clamps the stored offsets to the new
        // scaled size.
        this.zoomLevel = zoomLevel;
        drawSelf(canvas, 0, 0, true);
    }
}
