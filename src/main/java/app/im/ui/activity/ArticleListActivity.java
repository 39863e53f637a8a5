package app.im.ui.activity;

/**
 * A channel's or bot's articles (ChatUtils.startArticleListActivity).
 */
public class ArticleListActivity extends TitledShellActivity {
}
