/*
 * Shows one web page under a plain title. The page is either an agreement path appended to the
 * server base URL or a full address. The screen is built in code: a vertical LinearLayout holds a
 * padded title TextView and a WebView that fills the rest.
 */
package common.web.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jj.camera.repeatstudy.R

// Type 0: page names an agreement on the app's server; type 1: page is a full address.
class WebActivity : AppCompatActivity() {
    companion object {
        fun start(activity: Activity, page: String, title: String, type: Int = 0) {
            // These extra keys must match the ones onCreate reads.
            activity.startActivity(Intent(activity, WebActivity::class.java)
                .putExtra("page", page).putExtra("title", title).putExtra("type", type))
        }

        fun open(activity: Activity, page: String, title: String, type: Int = 0) = start(activity, page, title, type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // With a WebViewClient set, links open inside this WebView and not in a separate browser.
        webView.webViewClient = WebViewClient()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // setPadding takes pixels, so the title inset changes with screen density.
            addView(TextView(context).apply { text = intent.getStringExtra("title"); setPadding(40, 40, 40, 40) })
            addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
        val page = intent.getStringExtra("page").orEmpty()
        // A missing type extra reads as 0. For example, page "privacy" with type 0 loads the base
        // URL followed by "privacy", and a missing page with type 0 loads just the base URL.
        webView.loadUrl(if (intent.getIntExtra("type", 0) == 0) getString(R.string.server_base_url) + page else page)
    }
}
