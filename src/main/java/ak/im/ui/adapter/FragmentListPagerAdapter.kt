/*
 * Feeds a fixed list of fragments to a pager through FragmentPagerAdapter, where the page count is
 * the list size and each position returns that list's fragment.
 */
package ak.im.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentListPagerAdapter(
    private val fragmentManager: FragmentManager,
    private val fragmentList: List<Fragment>
) : FragmentPagerAdapter(fragmentManager) {
    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
      return  fragmentList.get(position)
    }

}
