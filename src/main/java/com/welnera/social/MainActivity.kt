/*
 * Shows the site in one WebView and connects it to helpers for permissions, downloads, uploads,
 * location, fullscreen video and bar tint. Both WebView clients report back through the Listener
 * methods here, which drive the splash, the progress bar, pull-to-refresh, the offline view and
 * the tint. The first URL comes from the launch intent and later ones from onNewIntent, both
 * through urlOf. A dead renderer gets a new WebView in the same host, loaded with the old URL.
 */
package com.welnera.social

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withStarted
import com.welnera.social.databinding.ActivityMainBinding
import com.welnera.social.feature.Connectivity
import com.welnera.social.feature.Downloader
import com.welnera.social.feature.FileChooser
import com.welnera.social.feature.LocationHelper
import com.welnera.social.feature.Permissions
import com.welnera.social.feature.ReviewPrompt
import com.welnera.social.ui.FullscreenVideo
import com.welnera.social.ui.OfflineView
import com.welnera.social.ui.SystemBarTint
import com.welnera.social.web.SngineChromeClient
import com.welnera.social.web.SngineWebViewClient
import com.welnera.social.web.UrlAction
import com.welnera.social.web.UrlActionHandler
import com.welnera.social.web.UrlRouter
import com.welnera.social.web.WebViewConfigurator
import com.welnera.social.web.WebViewLifecycle
import kotlinx.coroutines.launch

/** The one screen: the site in a WebView, with the helpers that answer what the page asks for. */
class MainActivity : AppCompatActivity(), SngineWebViewClient.Listener, SngineChromeClient.Listener {
    private lateinit var binding: ActivityMainBinding
    /**
     * Replaced by onRendererGone, so every lambda below reads this field when it runs instead of
     * holding one view.
     */
    lateinit var webView: WebView
        private set

    // These register activity-result launchers, so they are built with the activity, before it starts.
    private val permissions = Permissions(this) { binding.root }
    private val downloader = Downloader(this, permissions)
    private val fileChooser = FileChooser(this, permissions)
    private val locationHelper = LocationHelper(this, permissions)

    /**
     * Turns deep links into https pages, and is shared with every SngineWebViewClient that
     * createWebView builds.
     */
    private val router = UrlRouter(
        SngineConfig.SITE_URL,
        SngineConfig.DEEP_LINK_SCHEME,
        SngineConfig.OPEN_EXTERNAL_LINKS_IN_BROWSER,
    )
    private val urlActionHandler = UrlActionHandler(this)
    /**
     * Built on first use, either by the collector in onCreate or by onMainFrameError.
     */
    private val connectivity by lazy { Connectivity(this) }
    private lateinit var offlineView: OfflineView
    private lateinit var fullscreenVideo: FullscreenVideo
    // Samples the page's frame, which the WebView fills (also after a renderer replacement).
    private val systemBarTint by lazy {
        SystemBarTint(this, binding.statusBarFill, binding.navigationBarFill, binding.swipeRefresh, lifecycleScope)
    }
    private lateinit var webViewHost: FrameLayout
    /**
     * Set by the first visible page and never cleared; it is what lets the splash go before its
     * time limit.
     */
    private var firstPageVisible = false
    /**
     * Set by a main-frame error and cleared when the next page starts, so a failed page that still
     * becomes visible does not hide the offline view.
     */
    private var mainFrameFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        val splash = installSplashScreen()
        super.onCreate(savedInstanceState)
        val splashShownAt = SystemClock.uptimeMillis()
        // The splash stays while no page is visible, up to SPLASH_MAX_DURATION_MS; uptime ignores
        // wall-clock changes, so a page that never loads still ends the splash at the limit.
        splash.setKeepOnScreenCondition {
            !firstPageVisible && SystemClock.uptimeMillis() - splashShownAt < SngineConfig.SPLASH_MAX_DURATION_MS
        }
        if (SngineConfig.LOCK_PORTRAIT) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The window draws under the system bars, so the listener below has to size the fills and
        // the content margins itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // A top inset of 24 and a bottom inset of 48 give the fills those heights and the content
        // the same margins; the insets are passed on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.statusBarFill.updateLayoutParams { height = bars.top }
            binding.navigationBarFill.updateLayoutParams { height = bars.bottom }
            binding.content.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = bars.top
                bottomMargin = bars.bottom
            }
            insets
        }

        offlineView = OfflineView(binding.offline) { webView.reload() }
        fullscreenVideo = FullscreenVideo(this, binding.fullscreenContainer)
        // SwipeRefreshLayout keeps its first child for good, so the WebView sits in a host that a
        // new WebView can enter after a renderer crash.
        webViewHost = FrameLayout(this)
        binding.swipeRefresh.addView(webViewHost)
        // The refresh layout's child is the host, which never scrolls, so the check asks the
        // current WebView instead; a pull refreshes only when the page is at its top.
        binding.swipeRefresh.setOnChildScrollUpCallback { _, _ -> webView.canScrollVertically(-1) }
        binding.swipeRefresh.setOnRefreshListener { webView.reload() }
        binding.swipeRefresh.isEnabled = SngineConfig.ENABLE_PULL_TO_REFRESH
        webView = createWebView()
        // The provider lambda lets the observer pause and resume a replacement WebView too.
        if (SngineConfig.PAUSE_IN_BACKGROUND) lifecycle.addObserver(WebViewLifecycle { webView })

        onBackPressedDispatcher.addCallback(this) {
            // Back first leaves fullscreen video, then walks the page history, and only after that
            // runs the default back.
            when {
                fullscreenVideo.isShowing -> fullscreenVideo.hide()
                webView.canGoBack() -> webView.goBack()
                else -> {
                    // Disabling this callback lets the re-dispatch reach the default handler
                    // instead of coming back here; enabling it again keeps later presses on this
                    // path.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }

        lifecycleScope.launch {
            // Collection stops while the activity is stopped and starts again on start; going back
            // online reloads only while the offline view is up.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                connectivity.changes().collect { online ->
                    if (online && offlineView.isShowing) webView.reload()
                }
            }
        }
        // A null saved state counts only real launches, not recreations after a configuration
        // change.
        if (SngineConfig.ENABLE_RATING_PROMPT && savedInstanceState == null) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.recordLaunch()
            lifecycleScope.launch { reviewPrompt.maybeAsk(this@MainActivity) }
        }
        if (SngineConfig.ASK_NOTIFICATION_PERMISSION) {
            lifecycleScope.launch {
                // Suspends until the activity is at least started, so the permission request comes
                // once it is on screen.
                lifecycle.withStarted {}
                (application as SngineApp).push.requestPermission()
            }
        }
        if (SngineConfig.ENABLE_LOCATION && SngineConfig.ASK_LOCATION_ON_LAUNCH) {
            lifecycleScope.launch { locationHelper.ensureReady() }
        }

        webView.loadUrl(urlOf(intent) ?: SngineConfig.SITE_URL)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A URL that urlOf rejects, such as mailto:, leaves the current page alone.
        urlOf(intent)?.let { webView.loadUrl(it) }
    }

    /** The URL a VIEW intent carries: a deep link as its https page, or an http(s) URL itself. */
    private fun urlOf(intent: Intent?): String? {
        val data = intent?.data ?: return null
        return if (data.scheme == SngineConfig.DEEP_LINK_SCHEME) router.deepLinkToHttps(data.toString())
            else data.toString().takeIf { data.scheme == "https" || data.scheme == "http" }
    }

    private fun createWebView(): WebView {
        // Used at launch and after a renderer crash: each view gets fresh clients wired to this
        // activity and fills its host.
        val view = WebView(this)
        WebViewConfigurator.INSTANCE.configure(view, downloader)
        view.webViewClient = SngineWebViewClient(router, this)
        view.webChromeClient = SngineChromeClient(this)
        webViewHost.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        return view
    }

    private fun tintSystemBars() {
        if (SngineConfig.SYSTEM_BARS_FOLLOW_PAGE) systemBarTint.update()
    }

    // SngineWebViewClient.Listener

    override fun onUrlAction(webView: WebView, action: UrlAction): Boolean =
        urlActionHandler.handle(webView, action)

    override fun onPageStarted(url: String) {
        // A new load clears the last failure, so its own visible event may hide the offline view
        // again.
        mainFrameFailed = false
        binding.progress.isVisible = SngineConfig.SHOW_PROGRESS_BAR
    }

    override fun onPageVisible(url: String) {
        firstPageVisible = true
        if (!mainFrameFailed) offlineView.hide()
        tintSystemBars()
    }

    override fun onPageFinished(url: String) {
        binding.progress.isVisible = false
        binding.swipeRefresh.isRefreshing = false
        if (SngineConfig.ENABLE_LOCATION) lifecycleScope.launch { locationHelper.updateCookies() }
    }

    override fun onHistoryChanged(url: String) {
        // Only the URL's path is compared, by exact match, so a query does not matter but a
        // trailing slash does.
        binding.swipeRefresh.isEnabled = SngineConfig.ENABLE_PULL_TO_REFRESH &&
            Uri.parse(url).path !in SngineConfig.INSTANCE.getPULL_TO_REFRESH_DISABLED_ON()
        tintSystemBars()
    }

    override fun onMainFrameError() {
        mainFrameFailed = true
        binding.swipeRefresh.isRefreshing = false
        // Online means the site itself failed: the error texts; else the offline texts.
        offlineView.show(connectivity.isOnline())
    }

    override fun onRendererGone(webView: WebView) {
        // The URL is taken before the view is destroyed; a view with no URL falls back to the site
        // start page.
        val url = webView.url ?: SngineConfig.SITE_URL
        webViewHost.removeView(webView)
        webView.destroy()
        this.webView = createWebView()
        this.webView.loadUrl(url)
    }

    // SngineChromeClient.Listener

    override fun onProgress(progress: Int) {
        if (!SngineConfig.SHOW_PROGRESS_BAR) return
        binding.progress.progress = progress
        binding.progress.isVisible = progress < 100
    }

    /**
     * With uploads off this answers false without calling fileChooser; otherwise it passes on
     * fileChooser's answer.
     */
    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
    ): Boolean = SngineConfig.ENABLE_FILE_UPLOAD && fileChooser.show(filePathCallback, fileChooserParams)

    override fun onShowFullscreen(view: View, callback: WebChromeClient.CustomViewCallback) {
        fullscreenVideo.show(view, callback)
    }

    override fun onHideFullscreen() {
        fullscreenVideo.hide()
    }

    override fun onGeolocationRequest(origin: String, callback: GeolocationPermissions.Callback) {
        // With location off, the origin is refused at once and the answer is not retained.
        if (!SngineConfig.ENABLE_LOCATION) {
            callback.invoke(origin, false, false)
            return
        }
        // ensureReady may wait on permission and settings dialogs, and its result becomes the
        // answer; the answer is never retained, so each page request asks again.
        lifecycleScope.launch { callback.invoke(origin, locationHelper.ensureReady(), false) }
    }

    override fun onMediaPermissionRequest(request: PermissionRequest) {
        // Only camera and microphone resources are considered; any other resource in the request
        // is never granted.
        val wanted = request.resources.filter { it in MEDIA_PERMISSIONS }
        lifecycleScope.launch {
            val granted = permissions.request(wanted.map { MEDIA_PERMISSIONS.getValue(it) }.toTypedArray())
            // A resource is granted only if its permission was: a request for video and audio with
            // only CAMERA granted gets video capture alone, and none granted denies the whole
            // request.
            val resources = wanted.filter { MEDIA_PERMISSIONS.getValue(it) in granted }
            if (resources.isEmpty()) request.deny() else request.grant(resources.toTypedArray())
        }
    }

    private companion object {
        const val MATCH_PARENT = FrameLayout.LayoutParams.MATCH_PARENT

        /** The runtime permission each WebView media resource needs. */
        val MEDIA_PERMISSIONS = mapOf(
            PermissionRequest.RESOURCE_VIDEO_CAPTURE to Manifest.permission.CAMERA,
            PermissionRequest.RESOURCE_AUDIO_CAPTURE to Manifest.permission.RECORD_AUDIO,
        )
    }
}
