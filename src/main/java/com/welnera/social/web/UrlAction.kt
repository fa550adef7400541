/*
 * Closed set of actions a URL can map to, so an exhaustive when must cover each case; four cases
 * carry a URL and Reload carries a home flag.
 */
package com.welnera.social.web

sealed interface UrlAction {
    data object Exit : UrlAction
    data object RateApp : UrlAction
    data class Reload(val home: Boolean) : UrlAction
    data class OpenExternally(val url: String) : UrlAction
    data class Share(val url: String) : UrlAction
    data class OpenIntent(val url: String) : UrlAction
    data class Load(val url: String) : UrlAction
    data object Default : UrlAction
}
