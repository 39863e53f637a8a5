package app.im.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import ak.view.AKeyDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
            BitMatrix matrix = new QRCodeWriter().encode(activity.group.getName(), BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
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
