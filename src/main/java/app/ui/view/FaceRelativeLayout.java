/*
 * A RelativeLayout with only the constructor used when inflating from XML, adding no behaviour of
 * its own.
 */
package app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The chat input's panel under the text field.
 */
public class FaceRelativeLayout extends RelativeLayout {
    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
