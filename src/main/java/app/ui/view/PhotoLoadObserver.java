/*
 * Receives the local path of an original image for a chat message and shows it in a PhotoPreview.
 * Each subscription goes into the preview's disposables so the preview can cancel it. GIF paths
 * are loaded through Glide with full disk caching, and any other path goes to displayImageByPath.
 * Completion hides both loading views.
 */
package app.ui.view;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AvatarManager;
import ak.im.utils.AvatarPathUtils;
import ak.im.utils.FileUtils;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.disposables.Disposable;

class PhotoLoadObserver extends BaseObserver<String> {
    final PhotoPreview preview;
    final ChatMessage message;
    PhotoLoadObserver(PhotoPreview photoPreview, ChatMessage message) {
        this.preview = photoPreview;
        this.message = message;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        preview.loadingView.setVisibility(View.GONE);
        preview.loadingHintView.setVisibility(View.GONE);
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        preview.disposables.add(d);
    }

    @Override
    public void onNext(String s) {
        Logger.i("PhotoPreview","load origin image from " + s);
        preview.loadingView.setVisibility(View.GONE);
        if(AvatarPathUtils.isGifImage(s)){
            RequestOptions options = new RequestOptions();
            // For GIFs, the path is also cached in AvatarManager under the message's unique id.
            AvatarManager.getInstance().addCachedPath(message.getUniqueId(), false, s);
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            // If Glide fails to load the GIF, the error drawable is the bitmap read from the same
            // file.
            options.error(AvatarPathUtils.bitmapToDrawable(FileUtils.readBitmapFromLocalFile(s)));
            Glide.with(preview.getContext()).load(s).apply(options).into(preview.imageView);
            // The hint is hidden here only for GIFs; for other paths it stays until onComplete.
            preview.loadingHintView.setVisibility(View.GONE);
        }else {
            Logger.i("PhotoPreview","start load image not gif image:" + s);
            preview.displayImageByPath(s);
        }
    }
}
