package ak.im;

import android.content.Context;

/**
 * The application context, for code that has none at hand.
 */
public class AppContext {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
