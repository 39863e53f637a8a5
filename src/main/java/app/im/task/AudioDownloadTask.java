/*
 * Starts a background download for a voice message whose audio file is not yet on disk, then saves
 * the updated message through the store that matches its chat type. A static map from attachment
 * key to task is the shared state. downloadAudio checks it so that a key whose task is still
 * running is not downloaded twice. onPostExecute removes the key when its task finishes.
 */
package app.im.task;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.utils.FileUtils;
import ak.im.utils.Logger;
import ak.im.utils.ResourceUtils;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class AudioDownloadTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "AudioDownloadTask";
    private ChatMessage message;
    /**
     * Set in doInBackground and read in onPostExecute, which uses its key to remove this task's
     * entry from the shared map.
     */
    private Attachment attachment;

    // Download tasks keyed by attachment key
    private static Map<String, AudioDownloadTask> tasks = new HashMap<>();

    private AudioDownloadTask() {
    }

    public static void downloadAudio(ChatMessage chatMessage) {
        if (chatMessage == null) return;
        Attachment attachment = chatMessage.getAttachment();
        if (attachment == null) return;
        {
            String original = attachment.getKey();
            String location = attachment.getSrcUri();

            // A download starts only when the local path is empty or names no existing file, and
            // the attachment has a non-empty key to index the task map.
            if (!(!ResourceUtils.isEmptyString(location) && FileUtils.isFileExist(location)) && !ResourceUtils.isEmptyString(original)) {
                Logger.d(TAG, "downloadAudio: begin download audio...");
                AudioDownloadTask task = tasks.get(original);
                // A task that is in the map but not RUNNING, because it is pending or finished, is
                // replaced by the new task below.
                if (task != null && task.getStatus().equals(Status.RUNNING)) {
                    Logger.w(TAG, "downloadAudio: task was running : " + original);
                    return;
                }

                task = new AudioDownloadTask();
                task.setMessage(chatMessage);
                task.execute();
                tasks.put(original, task);
                Logger.i(TAG, "downloadAudio: new task : " + original);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Thread.currentThread().setName("audio-download-task");
        attachment = message.getAttachment();
        FileUtils.downloadAudioAttachment(message);
        // Messages with chat type "unstable" are saved through the unstable chat store, and all
        // others through the regular message store.
        if ("unstable".equals(message.getChatType())) {
            UnstableChatManager.getIntance().updateUnStableIMMessage(message);
        } else {
            MessageManager.getInstance().updateIMMessage(message);
        }
        return null;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Logger.d(TAG, String.format("onPostExecute: task completed: key=%s", attachment.getKey()));
        tasks.remove(attachment.getKey());
    }
}
