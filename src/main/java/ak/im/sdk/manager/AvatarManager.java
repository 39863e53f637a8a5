/*
 * Every picture is loaded through Glide, bound to its ImageView, with one drawable shown while
 * loading and again on failure. Avatar paths pass through getRealUrl, which turns server paths
 * into URLs under the configured API host. A group avatar comes from an in-memory bitmap, else a
 * server URL, else an already composed file. Failing all three, a 2x2 grid of coloured letter
 * tiles is drawn on an io thread and written as a PNG; composingGroups starts one compose per
 * file. Two concurrent maps remember local file paths for message pictures and quoted-message
 * pictures, and clearBitmap empties them together.
 */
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
    /**
     * Keyed by whatever key the caller chooses. ConcurrentHashMap takes no null keys or values, so
     * a null path given to addCachedPath throws NullPointerException.
     */
    private final Map<String, String> cachedPaths = new ConcurrentHashMap<>();
    private final Map<String, String> cachedRefPaths = new ConcurrentHashMap<>();
    /** The avatars being composed from the members' or composed (by their file). */
    final java.util.Set<String> composingGroups = ConcurrentHashMap.newKeySet();

    public static AvatarManager getInstance() {
        return instance;
    }

    /**
     * The picture at url; the default one while it loads or when it cannot be had.
     */
    public void displayImage(String url, int defaultRes, ImageView view) {
        // Glide.with(view) ties the load to the view's lifecycle. A null url, which getRealUrl
        // returns for no path, also ends in defaultRes.
        Glide.with(view).load(url).placeholder(defaultRes).error(defaultRes).into(view);
    }

    /**
     * Keeps the local copy of a message's picture (of a quoted message when isReference).
     */
    public void addCachedPath(String key, boolean isReference, String path) {
        (isReference ? cachedRefPaths : cachedPaths).put(key, path);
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
        // Glide's clearMemory must run on the main thread, so this method must too. The local
        // paths are forgotten in the same call.
        Glide.get(AppContext.get()).clearMemory();
        cachedPaths.clear();
        cachedRefPaths.clear();
    }

    /**
     * The URL to load an avatar path from: a full URL as it is, a server path under the API host;
     * null for none.
     */
    public String getRealUrl(String path) {
        // A missing path is null, which displayImage turns into the default picture.
        if (path == null || path.isEmpty()) return null;
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")) return path;
        // For example, "/img/1.png" becomes the API host followed by "img/1.png"; the leading
        // slash is dropped so it does not double the host's.
        return AppConfigManager.getInstance().getServer().getApiHost() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The user's avatar thumbnail (the full one when there is no thumbnail), the default one when
     * none is set.
     */
    public void displayUserAvatar(ak.im.module.User user, ImageView view) {
        String path = user == null ? null : user.getHeadImgThumb();
        // An empty thumbnail falls back to the original, and a null user gives a null path, then
        // the default avatar.
        if (path == null || path.isEmpty()) path = user == null ? null : user.getHeadImgOrignal();
        displayImage(getRealUrl(path), ak.im.R.drawable.ic_default_avatar, view);
    }

    /**
     * The badge of a role (its head-shot picture).
     */
    public void displayUserIdentification(ak.im.module.Role role, ImageView view) {
        // role must not be null.
        displayImage(getRealUrl(role.getHead_shot_url()), ak.im.R.drawable.ic_identification, view);
    }

    /**
     * The group's avatar: the image set here, else the one on the server, else the one composed
     * from its members' (composed once, meanwhile the default).
     */
    public void displayGroupAvatar(ak.im.module.Group group, ImageView view) {
        // The composed file is looked for at the group's local avatar path. New composing writes
        // to composedAvatarPath.
        String composed = group.getLocalAvatarPath();
        if (group.getHeadImg() != null) {
            view.setImageBitmap(group.getHeadImg());
        } else if (group.getAvatarUrl() != null && !group.getAvatarUrl().isEmpty()) {
            displayImage(getRealUrl(group.getAvatarUrl()), ak.im.R.drawable.ic_default_avatar, view);
        } else if (composed != null && new java.io.File(composed).exists()) {
            view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(composed));
        } else {
            view.setImageResource(ak.im.R.drawable.ic_default_avatar);
            // The default is shown at once; a composed picture is produced off the main thread.
            String file = composedAvatarPath(group);
            // add returns false when the file is already being composed, so repeated displays of
            // the same group start no second compose.
            if (composingGroups.add(file)) {
                // Drawing and writing run on an io thread. The written path, or the error, goes to
                // a GroupAvatarObserver on the main thread.
                io.reactivex.Observable.fromCallable(() -> composeGroupAvatar(group, file))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new GroupAvatarObserver(this, file, group));
            }
        }
    }

    /**
     * Up to four members (by name), each a square with the first letter of the name shown for
     * them, written to path.
     */
    private static String composedAvatarPath(ak.im.module.Group group) {
        // The file sits in the folder of the path AvatarPathUtils gives for the group, named
        // "composed_" plus the simple name and ".png".
        return new java.io.File(new java.io.File(ak.im.utils.AvatarPathUtils.generateGroupAvatarAbsolutePath(group.getSimpleName())).getParentFile(),
                "composed_" + group.getSimpleName() + ".png").getPath();
    }

    private String composeGroupAvatar(ak.im.module.Group group, String path) throws java.io.IOException {
        java.util.List<ak.im.module.GroupUser> members = new java.util.ArrayList<>(group.getMemberMap().values());
        // Members are ordered by user name, but each tile shows the first letter of the display
        // name.
        members.sort((a, b) -> a.getName().compareTo(b.getName()));
        // The canvas is 120 by 120 pixels, split into four 60-pixel tiles. Fewer than four members
        // leave the rest transparent, and no members give an empty image.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(120, 120, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(36);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        for (int i = 0; i < Math.min(4, members.size()); i++) {
            String name = members.get(i).getDisplayName();
            // For i = 0..3 the tile corners are (0,0), (60,0), (0,60) and (60,60). The letter is
            // centred at x+30 with its baseline at y+42.
            int x = i % 2 * 60;
            int y = i / 2 * 60;
            // The alpha is opaque. The mask keeps each colour channel at 127 or below, and equal
            // names always get the same colour.
            paint.setColor(0xFF000000 | (name.hashCode() & 0x7F7F7F));
            canvas.drawRect(x, y, x + 60, y + 60, paint);
            paint.setColor(0xFFFFFFFF);
            // An empty display name makes substring throw, and the observer receives the error.
            canvas.drawText(name.substring(0, 1).toUpperCase(), x + 30, y + 42, paint);
        }
        // PNG is lossless, so the quality argument has no effect. The stream is closed by
        // try-with-resources, and an IOException propagates to the observer.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    /**
     * A picture of the app's own (a drawable).
     */
    public void loadImageFromResource(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }

    /**
     * The local copy kept for a message's picture (of a quoted message when isReference); null if none.
     */
    public String getCachedPath(String key, boolean isReference) {
        return (isReference ? cachedRefPaths : cachedPaths).get(key);
    }

    /**
     * Sizes a picture's view to the thumbnail's width and height.
     */
    public void refreshImageViewWH(ImageView view, ak.im.module.ChatMessage message, int[] wh) {
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        // wh is {width, height} in pixels. Nothing changes when the view has no layout params yet
        // or no size is given.
        if (lp == null || wh == null) return;
        lp.width = wh[0];
        lp.height = wh[1];
        view.setLayoutParams(lp);
    }

    /**
     * Shows a message's picture from its local file, defaultRes while it loads or when it cannot.
     */
    public void displayChatMessageImage(String path, int defaultRes, ImageView view, ak.im.module.ChatMessage message, int[] wh, boolean isReference) {
        // path must not be null, since the file is built from it directly.
        Glide.with(view).load(new java.io.File(path)).placeholder(defaultRes).error(defaultRes).into(view);
    }

    /** The picture at url, fetched now (off the main thread); null when it cannot be had. */
    public android.graphics.Bitmap getBitmapFromUrl(String url) {
        try {
            // submit().get() blocks until the bitmap is ready. Glide refuses get() on the main
            // thread by throwing, the catch takes that, and the result there is null.
            return Glide.with(AppContext.get()).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            return null;
        }
    }
}
