// Stand-in for the small-video recorder library's recording screen (the camera is a device not
// served here): it records nothing. A video file given to the run (-Dvideo=PATH) is returned as the
// one recorded (RESULT_OK, its file URI as the data); without one it returns at once, cancelled.
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaRecorderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String video = System.getProperty("video", "");
        if (video.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(video).getAbsoluteFile())));
        }
        finish();
    }
}
