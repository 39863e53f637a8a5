/*
 * Gathers the app's file handling: named folders under internal, cache and external storage, each
 * made on demand and returned with a trailing separator so callers can append a name; copy, write,
 * delete and type helpers; downloads and the log upload over OkHttp; and content-URI lookups.
 * uploadLogFile builds its request on the caller's thread, sends it on its own thread through
 * ProgressBody, and reports only through EventBus events. Download and article addresses are the
 * server's API host joined with a key, as the upload address is.
 */
package ak.im.utils;

import ak.im.module.Attachment;

import ak.event.UploadLogFailedEvent;
import ak.event.UploadLogProgressEvent;
import ak.event.UploadLogSuccessEvent;
import ak.im.AppContext;
import ak.im.module.ChatMessage;
import ak.im.module.ServerConfig;
import ak.im.sdk.manager.AppConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Sends the app's log file to the chosen server in the background; type tells why ("auto"
     * after a failed login, "manual" from the settings). Its progress and outcome are posted as
     * UploadLogProgressEvent, UploadLogSuccessEvent or UploadLogFailedEvent.
     */
    public static void uploadLogFile(String type) {
        File log = Logger.getLogFile();
        ServerConfig server = AppConfigManager.getInstance().getServer();
        // Any missing piece fails at once on the calling thread with an UploadLogFailedEvent, so
        // listeners always hear an outcome.
        if (log == null || !log.exists() || server == null || server.getApiHost() == null) {
            Logger.w(TAG, "no log or no server to upload it to");
            EventBusUtils.sendEvent(new UploadLogFailedEvent());
            return;
        }
        // The reason type and the account's username travel as query parameters; the body is the
        // log streamed by ProgressBody.
        Request request = new Request.Builder()
                .url(server.getApiHost() + "log/upload?type=" + type + "&user=" + AppConfigManager.getInstance().getUsername())
                .post(new ProgressBody(log))
                .build();
        // execute() blocks, so the call runs on its own named thread. All three kinds of event are
        // posted from that thread, and a non-2xx code counts as failure.
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                Logger.i(TAG, "log upload:" + response.code());
                EventBusUtils.sendEvent(response.isSuccessful() ? new UploadLogSuccessEvent() : new UploadLogFailedEvent());
            } catch (Exception e) {
                Logger.w(TAG, "log upload failed:" + e);
                EventBusUtils.sendEvent(new UploadLogFailedEvent());
            }
        }, "upload-log").start();
    }

    /**
     * A file sent as plain text, telling each whole percent sent.
     */
    private static final class ProgressBody extends RequestBody {
        private final File file;

        ProgressBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("text/plain");
        }

        @Override
        public long contentLength() {
            // The length is read from the file each time it is asked for, and writeTo caps what it
            // sends at this value.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long sent = 0;
            // Starting at -1 makes sure the first computed percent is always posted, even 0.
            int told = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                // Each read asks for at most what is left of total, so no more than total bytes go
                // out; the loop also stops at end of file. With a total of 0 the loop never runs,
                // so there is no division by zero and no event.
                while (sent < total && (n = in.read(buffer, 0, (int) Math.min(buffer.length, total - sent))) > 0) {
                    sink.write(buffer, 0, n);
                    sent += n;
                    // The percent is an integer: a 20000-byte log read in 8192-byte chunks gives
                    // 40, 81, then 100, each posted once.
                    int percent = (int) (sent * 100 / total);
                    if (percent != told) {
                        told = percent;
                        EventBusUtils.sendEvent(new UploadLogProgressEvent(percent));
                    }
                }
            }
        }
    }

    /**
     * The folder of files that any account may use again (downloads, avatars), with a separator
     * at its end.
     */
    public static String getGlobalCachePath() {
        // Lives under the cache directory, which the system may clear, and is tied to no account.
        File dir = new File(AppContext.get().getCacheDir(), "global");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * The folder of the logged-in account's own files, with a separator at its end.
     */
    public static String getUserRootPath() {
        // One folder per username under the internal files directory, so accounts on the same
        // device keep separate files.
        File dir = new File(new File(AppContext.get().getFilesDir(), "users"), String.valueOf(AppConfigManager.getInstance().getUsername()));
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * The folder of the app's log files, with a separator at its end.
     */
    public static String getGlobalLogPath() {
        File dir = new File(AppContext.get().getFilesDir(), "log");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // Children are deleted first because File.delete fails on a folder that still holds
        // anything; listFiles is null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A failed delete is only logged; the caller is not told.
        if (!file.delete()) {
            Logger.w(TAG, "not deleted:" + file);
        }
    }

    /**
     * A size in bytes as people read it, e.g. "512B", "1.50KB", "3.20MB".
     */
    public static String longSizeToStr(long size) {
        // Works in steps of 1024: 1023 gives "1023B", 1536 gives "1.50KB", 3355443 gives "3.20MB".
        // Locale.US keeps the decimal point a dot.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Whether the path names a file that is here.
     */
    public static boolean checkPathValid(String path) {
        // Accepts folders too, and rejects null or empty input before touching the disk;
        // isFileExist below answers true only for a regular file.
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * The MIME type by the file's extension; any type when unknown.
     */
    public static String getMIMEType(String path) {
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(new File(path).getName().toLowerCase(Locale.US)));
        return type == null ? "*/*" : type;
    }

    /**
     * The folder of the images of the conversation with "with".
     */
    public static String getImagePathByWith(String with) {
        // Built on the internal files directory itself, unlike getFilePathByWith, which is built
        // on getUserRootPath.
        return AppContext.get().getFilesDir() + "/" + with + "/images/";
    }

    /**
     * Copies the message's file into the app's save folder on the shared storage; its path there.
     */
    public static String saveAttachToAkeychatFolder(ChatMessage message) throws IOException {
        File src = new File(message.getAttachment().getSrcUri());
        // The app's own folder on external storage; a file already there under the same name is
        // replaced.
        File dir = new File(AppContext.get().getExternalFilesDir(null), "akeychat");
        dir.mkdirs();
        File target = new File(dir, src.getName());
        Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.getAbsolutePath();
    }

    /** Writes the text (UTF-8) into the file, after what it holds if append; a failure is logged. */
    public static void write(File file, String text, boolean append) {
        // The parent folder is made first; with append false, the new text replaces what the file
        // held.
        file.getParentFile().mkdirs();
        try (java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file, append), java.nio.charset.StandardCharsets.UTF_8)) {
            out.write(text);
        } catch (IOException e) {
            Logger.w("FileUtils", "not written " + file + ":" + e);
        }
    }

    /** The folder of the files of the conversation with "with", with a separator at its end. */
    public static String getFilePathByWith(String with) {
        return getUserRootPath() + "files" + File.separator + with + File.separator;
    }

    /** Makes the (empty) file, and its folders when missing. */
    public static void createNewFile(File file) throws java.io.IOException {
        file.getParentFile().mkdirs();
        // createNewFile leaves an existing file as it is.
        file.createNewFile();
    }

    /** "folder" for a folder, else the name's extension in lower case ("" without one). */
    public static String getFileType(String name, boolean isDirectory) {
        int dot = name.lastIndexOf('.');
        // The folder case wins over any dot in the name; "a.tar.GZ" gives "gz", and "README" gives
        // "".
        return isDirectory ? "folder" : dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /** Where the file kept on the server under key is fetched. */
    public static String getDownloadUrlByKey(String key) {
        // The API host is joined directly with "file/" and the key, the same way uploadLogFile
        // joins "log/upload".
        return AppConfigManager.getInstance().getServer().getApiHost() + "file/" + key;
    }

    /** The folder where images are saved for the gallery, with a separator at its end. */
    public static String getSaveAttachImagePath() {
        return AppContext.get().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) + File.separator;
    }

    /**
     * Fetches the file kept on the server under key into path; false when it did not come.
     */
    public static boolean download(String key, String path) {
        Request request = new Request.Builder().url(getDownloadUrlByKey(key)).build();
        // execute() blocks, so this cannot run on the main thread. The whole body is read into
        // memory before it is written out.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            File file = new File(path);
            // Parent folders are made so that a new conversation folder does not make the write
            // fail.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), response.body().bytes());
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "not downloaded:" + e);
            return false;
        }
    }

    /**
     * The path of the file a picked content's address stands for: its own path for a file address,
     * else the data column the content provider gives; null when there is none.
     */
    public static String getPath(android.content.Context context, android.net.Uri uri) {
        // A file URI already holds the path. Other URIs ask the provider for its DATA column, and
        // a provider without one, or any query error, gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            Logger.w(TAG, "no path for " + uri + ":" + e);
            return null;
        }
    }

    public static android.graphics.Bitmap readBitmapFromLocalFile(String path) {
        return path == null ? null : android.graphics.BitmapFactory.decodeFile(path);
    }

    /**
     * Fetches the message's voice into its attachment's path; the message is then "download".
     */
    public static void downloadAudioAttachment(ChatMessage message) {
        Attachment attachment = message.getAttachment();
        // The statuses change only when the download succeeded; on failure the message stays as it
        // was.
        if (download(attachment.getKey(), attachment.getSrcUri())) {
            attachment.setFileStatus("download");
            message.setStatus("download");
        }
    }

    /**
     * The root of the shared storage; null when there is none.
     */
    public static String getExternalSDCardRootDirectory() {
        File root = android.os.Environment.getExternalStorageDirectory();
        return root == null ? null : root.getAbsolutePath();
    }

    public static void copyFile(File src, String dst) throws IOException {
        java.nio.file.Files.copy(src.toPath(), new File(dst).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The name a content URI's file goes by (its display name); the URI's last part when it has none.
     */
    public static String getFileName(android.content.Context context, android.net.Uri uri) {
        try (android.database.Cursor c = context.getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // The display name is preferred. A null cursor, no row, a null name or any query error
            // falls back to the URI's last path segment.
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }

    public static void copyFile(FileInputStream in, String dst) throws IOException {
        // The try closes the stream passed in, so the caller must not use it afterwards; an
        // existing target is replaced.
        try (FileInputStream src = in) {
            java.nio.file.Files.copy(src, new File(dst).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Where a photo taken from the web view screen goes. */
    public static String generateShotImageNameInWebView() {
        // The current time in the name keeps successive shots from overwriting each other.
        return getGlobalCachePath() + "web-shot-" + System.currentTimeMillis() + ".jpg";
    }

    /** Where a photo taken for the user's avatar goes. */
    public static String getShotAvatarTempImageName(String username) {
        // There is one fixed name per username, so a new avatar shot replaces the last one.
        return getGlobalCachePath() + username + "-avatar-shot.jpg";
    }

    /** The address of an article's file kept on the server under key. */
    public static String getArticleUrlByKey(String key) {
        return getDownloadUrlByKey(key);
    }

    /**
     * Makes a saved picture (or video) known to the gallery, taken at time (ms).
     */
    public static void insertIntoMediaStore(android.content.Context context, boolean isVideo, boolean isGif, String path, long time) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DATA, path);
        // DATE_ADDED is in seconds, hence the division: 2500 ms becomes 2.
        values.put(android.provider.MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        // Any video is registered as MP4 and any picture that is not a GIF as JPEG, whatever the
        // file holds; isVideo also picks the gallery table.
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : isGif ? "image/gif" : "image/jpeg");
        context.getContentResolver().insert(isVideo ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
