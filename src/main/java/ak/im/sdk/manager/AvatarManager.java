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

    /**
     * The URL to load an avatar path from: a full URL as it is, a server path under the API host;
     * null for none.
     */
    public String getRealUrl(String path) {
        if (path == null || path.isEmpty()) return null;
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")) return path;
        return AppConfigManager.getInstance().getServer().getApiHost() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The user's avatar thumbnail (the full one when there is no thumbnail), the default one when
     * none is set.
     */
    public void displayUserAvatar(ak.im.module.User user, ImageView view) {
        String path = user == null ? null : user.getHeadImgThumb();
        if (path == null || path.isEmpty()) path = user == null ? null : user.getHeadImgOrignal();
        displayImage(getRealUrl(path), ak.im.R.drawable.ic_default_avatar, view);
    }

    /**
     * The badge of a role (its head-shot picture).
     */
    public void displayUserIdentification(ak.im.module.Role role, ImageView view) {
        displayImage(getRealUrl(role.getHead_shot_url()), ak.im.R.drawable.ic_identification, view);
    }

    /**
     * The group's avatar: the image set here, else the one on the server, else the default.
     */
    public void displayGroupAvatar(ak.im.module.Group group, ImageView view) {
        if (group.getHeadImg() != null) {
            view.setImageBitmap(group.getHeadImg());
        } else {
            displayImage(getRealUrl(group.getAvatarUrl()), ak.im.R.drawable.ic_default_avatar, view);
        }
    }

    /**
     * A picture of the app's own (a drawable).
     */
    public void loadImageFromResource(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }
}
