/*
 * Thin listeners that each pass one tap on to an InviteCodeActivity method. Only the expiry
 * listener does any work of its own: it turns the three wheel positions into an absolute time in
 * milliseconds before asking for a new code.
 */
package app.im.ui.activity

import android.view.View
import com.contrarywind.view.WheelView

/** The listeners of InviteCodeActivity's buttons and of its expiry picker. */
internal class TitleBackClickListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.finish()
}

/** A long press on the code saves the card to the gallery. */
internal class QrCodeLongClickListener(private val activity: InviteCodeActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        activity.saveInviteCodeToAlbum()
        // Returning true consumes the long press, so no plain click follows it.
        return true
    }
}

internal class SaveClickListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.saveInviteCodeToAlbum()
}

/** The save button of the other button row (ll_save_transmit_bp). */
internal class SaveBpClickListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.saveInviteCodeToAlbum()
}

internal class ShareClickListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.shareQRCode()
}

internal class SetTimeClickListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.startPickDateTime()
}

/**
 * Confirms the expiry picked on the wheels (days, hours, minutes from now; the day wheel's last
 * entry, 31, is "forever", -1) and has a new code made for it.
 */
internal class InviteCodeExpiryClickListener(private val activity: InviteCodeActivity, private val w1: WheelView,
                                             private val w2: WheelView, private val w3: WheelView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The picker closes first, whatever was chosen.
        activity.iBaseActivity.dismissFullWindowDialog()
        // Example: 1 day, 2 hours, 30 minutes gives ((24+2)*60+30)*60*1000 = 95,400,000 ms added
        // to now. The 24L keeps the sum in Long.
        activity.expiredTimestamp = if (w1.currentItem == 31) -1 else System.currentTimeMillis() +
                ((w1.currentItem * 24L + w2.currentItem) * 60 + w3.currentItem) * 60 * 1000
        // Comes after the assignment because the new code is made for the expiry just stored.
        activity.startGenerateQRCode()
    }
}
