/*
 * Picks one address and one title from the intent in a fixed order of precedence and loads that
 * address into the web view. It also shows a forward button when the article allows sharing.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.IMMessage
import ak.im.utils.ChatUtils
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.asim.protobuf.Akeychat

/**
 * A web page in the app, as its caller hands it: an article (a-m-k) at its own address (Forward when it may be shared), a shared
 * web page (ak-s-w-k), or a link (ak-url-k, for a link in a chat with the chat's name in name-key).
 * Other purposes name pages of the server that are not served here, and show empty.
 */
class WebViewActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val article = intent.getSerializableExtra("a-m-k") as IMMessage.ArticleMsgInfo?
        val share = intent.getSerializableExtra("ak-s-w-k") as Akeychat.AKWebShare?
        val url = article?.url?.let { ChatUtils.getArticleUrl(it) } ?: share?.url ?: intent.getStringExtra("ak-url-k")
        // Titles follow the same order, so when only one source is given, the title and the page
        // come from it.
        findViewById<TextView>(R.id.tv_title).text = article?.title ?: share?.title ?: intent.getStringExtra("name-key")
        if (url != null) findViewById<WebView>(R.id.web_view).loadUrl(url)
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        // Comparing allowShare with true treats both a null article and a null flag as no sharing,
        // so the forward button stays hidden.
        if (article?.allowShare == true) findViewById<android.view.View>(R.id.tv_forward).apply {
            visibility = android.view.View.VISIBLE
            setOnClickListener { ChatUtils.prepareTransmitArticle(article, this@WebViewActivity) }
        }
    }
}
