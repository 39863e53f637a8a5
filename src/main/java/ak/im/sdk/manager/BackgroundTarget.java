/*
 * Glide target that installs a loaded drawable as the background of the view given at
 * construction, replacing whatever background that view had before.
 */
package ak.im.sdk.manager;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class BackgroundTarget extends SimpleTarget<Drawable> {
    final AvatarManager manager;
    final View view;

    BackgroundTarget(AvatarManager manager, View view) {
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setBackground(resource);
    }
}
