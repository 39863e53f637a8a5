/*
 * Last step after rotation: opens ImageSelectPreviewActivity for the one picture, and the answer
 * arrives in the calling activity's onActivityResult.
 */
package ak.im.utils;

import ak.rx.BaseObserver;
import android.content.Intent;
import app.im.ui.activity.IBaseActivity;
import app.im.ui.activity.ImageSelectPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The upright picture goes to the preview where it is kept or dropped; the kept one comes back
 * ("image_paths", request code 17, as from the picture grid).
 */
class ImageRotationObserver extends BaseObserver<File> {
    private final IBaseActivity activity;

    /** file: the picture, the same that the rotation emits. */
    ImageRotationObserver(IBaseActivity activity, File file) {
        this.activity = activity;
    }

    @Override
    public void onNext(File f) {
        Intent intent = new Intent(activity.getContext(), ImageSelectPreviewActivity.class)
                .putStringArrayListExtra("image_paths", new ArrayList<>(Collections.singletonList(f.getPath())));
        // The caller's result handling must match the "image_paths" key and request code 17; the
        // list holds only this file.
        activity.getActivity().startActivityForResult(intent, 17);
    }
}
