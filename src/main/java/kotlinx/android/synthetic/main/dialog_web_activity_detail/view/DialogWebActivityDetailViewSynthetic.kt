package kotlinx.android.synthetic.main.dialog_web_activity_detail.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galleza.deep.R
import com.quavatro.ingkee.common.widget.webkit.InKeWebView

// Views of layout/dialog_web_activity_detail.xml on a View, as kotlin-android-extensions generated them.
val View.webDialogRootLayout: LinearLayout get() = findViewById(R.id.webDialogRootLayout)
val View.ivBack: ImageView get() = findViewById(R.id.ivBack)
val View.tvWebTitle: TextView get() = findViewById(R.id.tvWebTitle)
val View.ivClose: ImageView get() = findViewById(R.id.ivClose)
val View.tvRight: TextView get() = findViewById(R.id.tvRight)
val View.ivRight: ImageView get() = findViewById(R.id.ivRight)
val View.webView: InKeWebView get() = findViewById(R.id.webView)
