package ak.im.sdk.manager;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows pictures: avatars and logos, loaded from their URLs.
 */
public class AvatarManager {
    private static final AvatarManager instance = new AvatarManager();

    public static AvatarManager getInstance() {
        return instance;
    }

    /**
     * The picture at url; the default one while it loads or when it cannot be had.
     */
    public void displayImage(String url, int defaultRes, ImageView view) {
        Glide.with(view).load(url).placeholder(defaultRes).error(defaultRes).into(view);
    }
}
