/*
 * Clips an image to a rounded rectangle whose corner radius is an eighth of the view's width, and
 * can add a fixed border around it.
 */
package app.ui.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture with rounded corners.
 */
public class RoundImageView extends AppCompatImageView {
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline uses the current size, so a 160 px wide view gets 20 px corners.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getWidth() / 8f);
            }
        });
        setClipToOutline(true);
    }

    /**
     * A border marks the picture (e.g. the chosen theme).
     */
    public void setMBorderExist(boolean exist) {
        // The padding is 4 raw pixels, not dp. The background shows through that padding as the
        // border, and the rounded clip rounds the border as well.
        setPadding(exist ? 4 : 0, exist ? 4 : 0, exist ? 4 : 0, exist ? 4 : 0);
        // 0 clears the background to transparent.
        setBackgroundColor(exist ? 0xFFD32F2F : 0);
    }
}
