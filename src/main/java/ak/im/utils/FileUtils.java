package ak.im.utils;

import ak.im.AppContext;
import ak.im.module.ChatMessage;
import ak.im.module.ServerConfig;
import ak.im.sdk.manager.AppConfigManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Sends the app's log file to the chosen server; type tells why ("auto" after a failed login).
     */
    public static void uploadLogFile(String type) {
        File log = Logger.getLogFile();
        ServerConfig server = AppConfigManager.getInstance().getServer();
        if (log == null || !log.exists() || server == null || server.getApiHost() == null) {
            Logger.w(TAG, "no log or no server to upload it to");
            return;
        }
        Request request = new Request.Builder()
                .url(server.getApiHost() + "log/upload?type=" + type + "&user=" + AppConfigManager.getInstance().getUsername())
                .post(RequestBody.create(MediaType.parse("text/plain"), log))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            Logger.i(TAG, "log upload:" + response.code());
        } catch (Exception e) {
            Logger.w(TAG, "log upload failed:" + e);
        }
    }

    /**
     * Whether the path names a file that is here.
     */
    public static boolean checkPathValid(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * The folder of the images of the conversation with "with".
     */
    public static String getImagePathByWith(String with) {
        return AppContext.get().getFilesDir() + "/" + with + "/images/";
    }

    /**
     * Copies the message's file into the app's save folder on the shared storage; its path there.
     */
    public static String saveAttachToAkeychatFolder(ChatMessage message) throws IOException {
        File src = new File(message.getAttachment().getSrcUri());
        File dir = new File(AppContext.get().getExternalFilesDir(null), "akeychat");
        dir.mkdirs();
        File target = new File(dir, src.getName());
        Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.getAbsolutePath();
    }

    /**
     * Fetches the file kept on the server under key into path; false when it did not come.
     */
    public static boolean download(String key, String path) {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        Request request = new Request.Builder().url(server.getApiHost() + "file/" + key).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), response.body().bytes());
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "not downloaded:" + e);
            return false;
        }
    }
}
