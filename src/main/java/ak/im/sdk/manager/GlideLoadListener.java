/*
 * Glide listener for drawable loads tied to a chat message. On failure it removes the cached entry
 * for the path it was built with, using the isReference flag to select the cache entry. Success
 * passes through untouched.
 */
package ak.im.sdk.manager;

import ak.im.module.ChatMessage;
import ak.im.utils.Logger;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class GlideLoadListener implements RequestListener<Drawable> {

    final AvatarManager manager;
    final ChatMessage message;
    final String path;
    final boolean isReference;

    GlideLoadListener(AvatarManager manager, ChatMessage message, String path, boolean isReference) {
        this.manager = manager;
        this.message = message;
        this.path = path;
        this.isReference = isReference;
    }
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Logger.w("GlideImageManager","load failed we need remove cache:" + message.getmSeqNO());
        // Unlike the GIF listener, the cache entry is removed by the path given at construction,
        // while the log names the message's sequence number.
        manager.removeCachedPath(path, isReference);
        // Returning false lets Glide run its usual failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }

}
