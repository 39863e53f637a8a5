/*
 * Glide listener for GIF loads tied to a chat message. When a load fails, it logs the failure and
 * has the avatar manager drop the cached path stored under the message's unique id, using the
 * isReference flag to select the cache entry.
 */
package ak.im.sdk.manager;

import ak.im.module.ChatMessage;
import ak.im.utils.Logger;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class GifLoadListener implements RequestListener<GifDrawable> {
    final AvatarManager manager;
    final ChatMessage message;
    final boolean isReference;

    GifLoadListener(AvatarManager manager, ChatMessage message, boolean isReference) {
        this.manager = manager;
        this.message = message;
        this.isReference = isReference;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        Logger.w("GlideImageManager", "load gif failed we need remove cache:" + message.getUniqueId() + ",isref:" + isReference);
        manager.removeCachedPath(message.getUniqueId(), isReference);
        // Returning false leaves Glide's normal failure handling in place, so the target still
        // receives the failure.
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

        // Returning false lets Glide deliver the GIF to the target as usual.
        return false;
    }

}
