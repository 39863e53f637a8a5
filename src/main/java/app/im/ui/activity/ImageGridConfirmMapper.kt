/*
 * Turns the grid's confirm into a result: the chosen paths are copied, then sent back to the
 * caller with RESULT_OK before the picker closes.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * The chosen pictures' paths, in the order they were chosen.
 */
class ImageGridConfirmMapper(private val listener: ImageGridConfirmClickListener) : Function<String, ArrayList<String>> {
    /**
     * A copy is returned, so later changes to the selection cannot alter the list sent back.
     * selection must already be set.
     */
    override fun apply(t: String): ArrayList<String> = ArrayList(listener.activity.selection!!.selectedImagePathList)
}

/**
 * Returns the chosen paths ("image_paths") to the screen that asked for them, and closes.
 */
class ImageGridConfirmConsumer(private val listener: ImageGridConfirmClickListener) : Consumer<ArrayList<String>> {
    override fun accept(paths: ArrayList<String>) {
        val activity = listener.activity
        // Any progress dialog is closed before the screen finishes.
        activity.iBaseActivity.dismissPGDialog()
        activity.setResult(android.app.Activity.RESULT_OK, android.content.Intent().putStringArrayListExtra("image_paths", paths))
        activity.finish()
    }
}
