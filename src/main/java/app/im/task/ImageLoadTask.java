/*
 * Runs as an async task. On the background thread it picks the attachment key, downloads that file
 * to a path named after the message, registers the path with AvatarManager and returns it. It
 * returns null when there is no key or the download fails. setCurrentMsg must be called before the
 * task runs, since doInBackground reads currentMsg without a check.
 */
package app.im.task;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AvatarManager;
import ak.im.utils.ChatUtils;
import ak.im.utils.FileUtils;

/**
 * Fetches a picture message's thumbnail (the full picture when not small; the quoted message's when
 * isRefMsg) into the cache folder and keeps its path, so the row shows it when bound again.
 */
public class ImageLoadTask extends BaseAsyncTask<Void, Void, String> {
    private final boolean bSmallPic;
    private ChatMessage currentMsg;
    private boolean isRefMsg;
    private int[] wh;

    public ImageLoadTask(boolean bSmallPic) {
        this.bSmallPic = bSmallPic;
    }

    public void setCurrentMsg(ChatMessage currentMsg) {
        this.currentMsg = currentMsg;
    }

    public void setIsRefMsg(boolean isRefMsg) {
        this.isRefMsg = isRefMsg;
    }

    public void setWH(int[] wh) {
        this.wh = wh;
    }

    @Override
    protected String doInBackground(Void... params) {
        super.doInBackground(params);
        Attachment a = isRefMsg ? ChatUtils.loadRefAttachment(currentMsg.getAttachment()) : currentMsg.getAttachment();
        if (a == null || a.getKey() == null) return null;
        // The thumbnail key is used when bSmallPic is set or no origin key exists, and the origin
        // key only for a large picture that has one.
        String key = bSmallPic || a.getOriginKey() == null ? a.getKey() : a.getOriginKey();
        // A quoted picture gets the -ref suffix, so message abc caches to abc and its quote to
        // abc-ref in the same folder.
        String path = FileUtils.getGlobalCachePath() + currentMsg.getUniqueId() + (isRefMsg ? "-ref" : "");
        if (!FileUtils.download(key, path)) return null;
        AvatarManager.getInstance().addCachedPath(currentMsg.getUniqueId(), isRefMsg, path);
        return path;
    }
}
