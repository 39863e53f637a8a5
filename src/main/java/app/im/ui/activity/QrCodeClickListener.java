package app.im.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import ak.im.utils.QRCodeUtils;
import ak.view.AKeyDialog;

/**
 * Shows the group's QR code (its address) in a dialog.
 */
class QrCodeClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    QrCodeClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Bitmap bitmap = QRCodeUtils.getQRCode(activity.group.getName()).blockingFirst();
            ImageView image = new ImageView(activity);
            image.setImageBitmap(bitmap);
            AKeyDialog dialog = new AKeyDialog(activity);
            dialog.setTitle(activity.group.getNickName());
            dialog.setView(image).setCanceledOnTouchOutside(true).show();
        } catch (Exception e) {
            activity.getIBaseActivity().showToast(e.getMessage());
        }
    }
}
