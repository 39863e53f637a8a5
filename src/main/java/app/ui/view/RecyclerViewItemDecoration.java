/*
 * Reserves config.height pixels below every row in getItemOffsets, and onDraw paints a rectangle
 * into that gap, inset by the parent's padding and the Builder's margins. The colour is resolved
 * once in the constructor, but height and margins are read from the Builder on every layout and
 * draw.
 */
package app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider under each row: its colour, height (px) and side margins from a Builder.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final Builder config;

    public RecyclerViewItemDecoration(Context context, Builder config) {
        this.config = config;
        // setColor must already have been given a valid colour resource; an unset colour stays 0,
        // which is not one.
        paint.setColor(ContextCompat.getColor(context, config.color));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom grows, so the first row gets no line above it.
        outRect.set(0, 0, 0, config.height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle starts at the child's bottom, so it fills exactly the gap reserved in
            // getItemOffsets. A height of 0 draws nothing visible.
            c.drawRect(parent.getPaddingLeft() + config.marginLeft, child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight() - config.marginRight, child.getBottom() + config.height, paint);
        }
    }

    public static class Builder {
        private int color;
        private int height;
        private int marginLeft;
        private int marginRight;

        public static Builder newBuilder() {
            return new Builder();
        }

        /** A colour resource. */
        public Builder setColor(int colorRes) {
            this.color = colorRes;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public Builder setMarginRight(int marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        /**
         * build returns the same Builder, so the decoration keeps a live reference to it.
         */
        public Builder build() {
            return this;
        }
    }
}
