/*
 * initilize must run before addHandler, since countdowns are posted to the Handler it creates on
 * the new thread. addHandler and destroy are synchronized on the worker, so the list does not
 * change during a destroy.
 */
package ak.worker;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * A named background thread that runs countdowns; destroy() cancels them and ends the thread.
 */
public class TaskWorker {
    private HandlerThread thread;
    private Handler handler;
    private final List<CountDownHandler> countdowns = new ArrayList<>();

    public void initilize(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized void addHandler(CountDownHandler countdown) {
        countdowns.add(countdown);
        countdown.start(handler);
    }

    public synchronized void destroy() {
        for (CountDownHandler countdown : countdowns) {
            countdown.cancel();
        }
        countdowns.clear();
        if (thread != null) {
            // quit() drops the messages still queued, so no countdown runs after this.
            thread.quit();
        }
    }
}
