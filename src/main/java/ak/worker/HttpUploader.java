/*
 * A background thread named upload walks the files in order and sends each one as a multipart
 * POST. Every callback is posted to the main Looper, so the caller sees progress 0 first, then the
 * full size with the URL, or else the failure. The first failure stops the loop, and the files
 * after it are neither sent nor reported.
 */
package ak.worker;

import ak.im.sdk.manager.AppConfigManager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the server's file store (POST file/upload on the API host, answer {"url": ...}),
 * one at a time in the order given.
 */
public final class HttpUploader {
    /**
     * One OkHttpClient serves all uploads, sharing its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private HttpUploader() {
    }

    /**
     * Uploads the files one after the other; the callback hears each tag with the URL the server
     * gives that file. A failure ends the row.
     */
    public static void upload(File[] files, String[] tags, UploadCallback callback) {
        new Thread(() -> {
            for (int i = 0; i < files.length; i++) {
                // files[i] is paired with tags[i] by index.
                if (!upload(files[i], tags[i], callback)) return;
            }
        }, "upload").start();
    }

    private static boolean upload(File file, String tag, UploadCallback callback) {
            try {
                main.post(() -> callback.onProcess(0, file.length()));
                // Every file is sent under the form field file, with its own name and the
                // image/jpeg type, whatever its content.
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                        .build();
                Request request = new Request.Builder()
                        .url(AppConfigManager.getInstance().getServer().getApiHost() + "file/upload")
                        .post(body).build();
                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx status or a missing body becomes an IOException, so it reaches
                    // onFailure just like a network error.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new java.io.IOException("upload refused: " + response.code());
                    }
                    JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    // An answer without url makes get return null and the next call throw, and
                    // that also lands in onFailure.
                    String url = answer.get("url").getAsString();
                    main.post(() -> {
                        callback.onProcess(file.length(), file.length());
                        callback.onSuccess(tag, url);
                    });
                }
                return true;
            } catch (Exception e) {
                main.post(() -> callback.onFailure(e));
                return false;
            }
    }
}
