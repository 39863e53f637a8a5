/*
 * Finishes the check of a third-party share. When the server returns the app's info, the app name
 * and the share's data field are logged, the share's ak-data is put on the intent, and the intent
 * goes to ChatUtils.handleAKShareIntent with the activity. When the check fails, the error is
 * logged and a toast event with the illegal-app text is posted on the event bus.
 */
package ak.im.utils;

import ak.event.ToastEventFactory;
import ak.im.R;
import ak.im.module.ThirdAppInfo;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

/**
 * The server's word on the app that shares through a link (ak-share): a known app's share (the
 * link's ak-data) goes to the share picker; an unknown one is refused with a toast.
 */
class ThirdAppInfoObserver extends ak.rx.BaseObserver<ThirdAppInfo> {
    private final JSONObject json;
    private final Intent intent;
    private final String akdata;
    private final Activity activity;

    ThirdAppInfoObserver(JSONObject json, Intent intent, String akdata, Activity activity) {
        this.json = json;
        this.intent = intent;
        this.akdata = akdata;
        this.activity = activity;
    }

    @Override
    public void onNext(ThirdAppInfo info) {
        Logger.i("ThirdAppInfoObserver", "share from " + info.getAppName() + ":" + json.getString("data"));
        // The data is put on the intent before the hand-off, so the intent carries it along.
        intent.putExtra("ak-data", akdata);
        ChatUtils.handleAKShareIntent(intent, activity);
    }

    @Override
    public void onError(Throwable e) {
        Logger.w("ThirdAppInfoObserver", "app refused:" + e);
        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.illegal_app_id)));
    }
}
