/*
 * Shows the user's red-packet records in a list, fetched page by page from RedPacketApi. onCreate
 * wires the list and the pull-to-refresh, then loads the first page. A scroll to the bottom first
 * shows the adapter's loading row, then asks for nextPage while it is above currentPage. Each
 * load's mapped result goes to FortuneDetailPageConsumer with the refresh flag, and any failure
 * goes to FortuneDetailErrorConsumer, both on the main thread.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.adapter.FortuneDetailsAdapter
import ak.im.uitls.GsonUtil
import ak.network.RedPacketApi
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The user's red-packet records, a page at a time: the next page when the list reaches its end,
 * pull to reload from the first.
 */
class FortuneDetailActivity : SwipeBackActivity() {
    lateinit var mAdapter: FortuneDetailsAdapter
    /**
     * currentPage and nextPage gate loading more: starting at 0 and 1, the first scroll to the end
     * is allowed, and this class never changes either of them.
     */
    var currentPage = 0
    var nextPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_detail)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        mAdapter = FortuneDetailsAdapter(this)
        val list = findViewById<RecyclerView>(R.id.detailsRV)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list can move no further down, that is,
                // once its last row is in view.
                if (!recyclerView.canScrollVertically(1) && nextPage > currentPage) {
                    mAdapter.notifyLoading()
                    loadData(false)
                }
            }
        })
        findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).setOnRefreshListener(FortuneDetailRefreshListener(this))
        loadData(true)
    }

    /** The first page again (refresh) or the next one. */
    fun loadData(refresh: Boolean) {
        // A new Retrofit client is built for every load, against the apiHost configured at that
        // moment. A refresh always asks for page 1, whatever nextPage holds.
        Retrofit.Builder().baseUrl(AppConfigManager.getInstance().server.apiHost)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.akGson()))
            .build().create(RedPacketApi::class.java)
            .records(AppConfigManager.getInstance().username, if (refresh) 1 else nextPage)
            .map(RedPacketDataMapper)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(FortuneDetailPageConsumer<Any>(this, refresh), FortuneDetailErrorConsumer<Any>(this))
    }
}
