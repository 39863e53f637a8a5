/*
 * A vertical stack of EditTexts, added one at a time by addIndex, each hinted with its 1-based
 * number; getIndexes reads them back. After each addition the callback runs on a later main-thread
 * pass, once the new field has been laid out.
 */
package app.ui.view;

import ak.im.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a review being launched, one field each; adding one tells the callback (the screen
 * scrolls to it).
 */
public class ReviewIndexLayout extends LinearLayout {
    public interface ReviewIndexCallback {
        void callback();
    }

    private ReviewIndexCallback callback;

    public ReviewIndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCallback(ReviewIndexCallback callback) {
        this.callback = callback;
    }

    /** One more empty item to fill in. */
    public void addIndex() {
        EditText input = new EditText(getContext());
        input.setId(R.id.review_index_input);
        // The count is taken before the add, so with two fields present the new hint uses 3.
        input.setHint(getContext().getString(R.string.review_index_x, getChildCount() + 1));
        addView(input);
        // setCallback must come first, because the method reference is bound here and fails on a
        // null callback.
        post(callback::callback);
    }

    /** The items filled in, trimmed, in their order. */
    public List<String> getIndexes() {
        List<String> indexes = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to EditText, so only addIndex may add children. Blank fields are
            // skipped, which moves later entries up in the result.
            String text = ((EditText) getChildAt(i)).getText().toString().trim();
            if (!text.isEmpty()) indexes.add(text);
        }
        return indexes;
    }
}
