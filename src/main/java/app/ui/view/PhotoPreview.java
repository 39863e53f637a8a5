/*
 * A full-screen picture view built in code: an ImageView filling the frame, a centred spinner, and
 * a hint at the bottom. They are added in that order, so the later two draw over the picture.
 * loadOriginal finds or downloads the file off the main thread and hands its path to
 * PhotoLoadObserver on the main thread, while displayImageByPath decodes a file into the
 * ImageView. destroy() clears the disposables, empties the image and hides the whole view.
 */
package app.ui.view;

import ak.im.R;
import ak.im.module.ChatMessage;
import ak.im.utils.FileUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A message's picture on the whole screen: the original is downloaded unless it is here already,
 * a spinner and a hint show meanwhile; destroy() stops the loading and clears the picture.
 */
public class PhotoPreview extends FrameLayout {
    final ImageView imageView;
    final View loadingView;
    final TextView loadingHintView;
    /**
     * destroy() disposes only what has been added to this container.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    public PhotoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setId(R.id.iv_full_image);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingHintView = new TextView(context);
        loadingHintView.setText(R.string.image_loading_origin);
        // The hint is opaque white so it stays readable over the picture.
        loadingHintView.setTextColor(0xFFFFFFFF);
        addView(loadingHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    /** Shows the original picture of the message, fetched from the server when it is not here. */
    public void loadOriginal(ChatMessage message) {
        String path = message.getAttachment().getSrcUri();
        // This runs on an io thread. An existing file is used as it is; otherwise the path is
        // emitted only if download returns true, and an empty string stands for failure.
        Observable.fromCallable(() -> new File(path).exists() || FileUtils.download(message.getAttachment().getKey(), path) ? path : "")
                .filter(p -> !p.isEmpty())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PhotoLoadObserver(this, message));
    }

    public void displayImageByPath(String path) {
        // The bitmap is decoded on the calling thread.
        imageView.setImageBitmap(FileUtils.readBitmapFromLocalFile(path));
    }

    public void destroy() {
        disposables.clear();
        imageView.setImageDrawable(null);
        setVisibility(GONE);
    }
}
