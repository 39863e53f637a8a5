/*
 * Shows one full-page guide picture, centred and scaled to fit.
 */
package app.im.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment

/**
 * One page of the launcher's guide: its picture.
 */
class GuidePageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val image = ImageView(inflater.context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        // requireArguments throws when the fragment was made without newInstance.
        image.setImageResource(requireArguments().getInt(IMAGE))
        return image
    }

    companion object {
        private const val IMAGE = "image"

        fun newInstance(image: Int): GuidePageFragment {
            val fragment = GuidePageFragment()
            // The picture goes through the arguments bundle so that a fragment the system
            // recreates still knows it.
            fragment.arguments = Bundle().apply { putInt(IMAGE, image) }
            return fragment
        }
    }
}
