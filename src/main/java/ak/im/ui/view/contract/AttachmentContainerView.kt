/*
 * Lets a presenter hand the screen any RecyclerView adapter to show attachments with.
 */
package ak.im.ui.view.contract

import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a list of attachments with the given adapter.
 */
interface AttachmentContainerView {
    fun inflateRecyclerView(adapter: RecyclerView.Adapter<*>)
}
