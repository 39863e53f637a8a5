package ak.im.sdk.manager;

import ak.im.AppContext;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows pictures: avatars and logos, loaded from their URLs.
 */
public class AvatarManager {
    private static final AvatarManager instance = new AvatarManager();
    private final Map<String, String> cachedPaths = new ConcurrentHashMap<>();
    private final Map<String, String> cachedRefPaths = new ConcurrentHashMap<>();

    public static AvatarManager getInstance() {
        return instance;
    }

    /**
     * The picture at url; the default one while it loads or when it cannot be had.
     */
    public void displayImage(String url, int defaultRes, ImageView view) {
        Glide.with(view).load(url).placeholder(defaultRes).error(defaultRes).into(view);
    }

    /**
     * Forgets the local copy kept for a picture (of a quoted message when isReference) that failed
     * to load, so it is fetched again.
     */
    public void removeCachedPath(String key, boolean isReference) {
        (isReference ? cachedRefPaths : cachedPaths).remove(key);
    }

    /**
     * Drops the pictures held in memory and the local copies it knows; they load afresh.
     */
    public void clearBitmap() {
        Glide.get(AppContext.get()).clearMemory();
        cachedPaths.clear();
        cachedRefPaths.clear();
    }
}
