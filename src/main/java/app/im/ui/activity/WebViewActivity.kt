package app.im.ui.activity

import ak.im.R
import android.os.Bundle
import android.webkit.WebView

/**
 * A web page in the app: the "url" extra; other purposes name pages of the server that are not
 * served here, and show empty.
 */
class WebViewActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val url = intent.getStringExtra("url")
        if (url != null) findViewById<WebView>(R.id.web_view).loadUrl(url)
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
    }
}
