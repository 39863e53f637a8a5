package app.im.ui.activity

import ak.im.R
import ak.im.ui.adapter.FragmentListPagerAdapter
import ak.view.ConsumeTouchFrameLayout
import ak.view.ViewUtils
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

/**
 * The launcher: the guide pages, then the login.
 */
class AKeyLauncherActivity : BaseActivity() {
    val pages = ArrayList<Fragment>()
    var indexText: TextView? = null
    var rootLayout: ConsumeTouchFrameLayout? = null
    var isAnimating = false

    companion object {
        const val TAG = "AKeyLauncherActivity"
        private val guideImages = intArrayOf(R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        rootLayout = findViewById(R.id.rootLayout)
        indexText = findViewById(R.id.index_text)
        guideImages.forEach { pages.add(GuidePageFragment.newInstance(it)) }
        val pager = findViewById<ViewPager>(R.id.guide_pager)
        pager.adapter = FragmentListPagerAdapter(supportFragmentManager, pages)
        val pageListener = AKeyPageChangeListener(this)
        pager.addOnPageChangeListener(pageListener)
        pageListener.onPageSelected(0)
    }

    fun normalOperation() {
        ViewUtils.visible(findViewById(R.id.login_layout))
    }

    fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
