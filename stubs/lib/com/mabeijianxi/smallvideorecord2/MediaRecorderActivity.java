package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the small-video recorder library's recording screen (the camera is a device not
 * served here): it records nothing and returns at once, cancelled.
 */
public class MediaRecorderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
