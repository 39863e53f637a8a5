/*
 * Downloads a URL with a GET into a target file on the io scheduler and reports the result on
 * Android's main thread. Progress goes to the listener for every chunk read, and the listener can
 * be detached at any time.
 */
package ak.network;

import ak.worker.FileReceiveListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches one file by HTTP GET into a file, telling its listener the progress while it lasts.
 */
public class FileDownloader {
    /**
     * One client is shared by every downloader, so connections and threads are pooled across
     * downloads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;
    private FileReceiveListener listener;

    public FileDownloader(String url, FileReceiveListener listener) {
        this.url = url;
        this.listener = listener;
    }

    /** Downloads into target off the main thread; the observer hears the file, or the failure, on the main thread. */
    public void startDownloadFile(File target, Observer<Object> observer) {
        // The observer receives the target file through onNext, or the IOException through
        // onError.
        Observable.fromCallable(() -> download(target))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private File download(File target) throws IOException {
        // Missing folders are made first; an existing file at the target is overwritten.
        target.getParentFile().mkdirs();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status fails the download with its status code.
            if (!response.isSuccessful() || response.body() == null) throw new IOException("download refused: " + response.code());
            // -1 when the server sends no length; it is passed on to the listener as is.
            long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = Files.newOutputStream(target.toPath())) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The listener is read once into a local, so a detach between the check and
                    // the call cannot cause a null dereference.
                    FileReceiveListener l = listener;
                    if (l != null) l.onRecvProgress(done, total, null);
                }
            }
        }
        return target;
    }

    /** Stops telling the listener the progress. */
    public void removeCurrentProcessInterceptor() {
        // The download itself goes on; only the progress calls stop.
        listener = null;
    }
}
