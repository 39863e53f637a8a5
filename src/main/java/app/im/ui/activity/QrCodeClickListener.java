/*
 * Builds a JSON object of type groupinfo holding the group's simple name and account id. It
 * renders that object as a QR bitmap and shows it in a dialog titled with the group's nick name,
 * which a touch outside closes.
 */
package app.im.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import ak.im.utils.QRCodeUtils;
import ak.view.AKeyDialog;

import com.alibaba.fastjson.JSONObject;

/**
 * Shows the group's QR code in a dialog: what a scan reads for a group (ChatUtils.handleQRCodeData).
 */
class QrCodeClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    QrCodeClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject code = new JSONObject();
            code.put("type", "groupinfo");
            code.put("name", activity.group.getSimpleName());
            code.put("info", activity.group.getAkeyId());
            // blockingFirst waits on the calling thread, here the click's UI thread, until the
            // bitmap is ready.
            Bitmap bitmap = QRCodeUtils.getQRCode(code.toJSONString()).blockingFirst();
            ImageView image = new ImageView(activity);
            image.setImageBitmap(bitmap);
            AKeyDialog dialog = new AKeyDialog(activity);
            dialog.setTitle(activity.group.getNickName());
            dialog.setView(image).setCanceledOnTouchOutside(true).show();
        } catch (Exception e) {
            // Any failure while encoding or showing ends in a toast of the exception's message,
            // which can be null.
            activity.getIBaseActivity().showToast(e.getMessage());
        }
    }
}
