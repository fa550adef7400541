/*
 * Reports whether the device has a validated internet connection, either once on demand or as a
 * stream of changes. changes() emits the current state first, then registers a default-network
 * callback whose events emit fresh states. The callback is unregistered when the collector
 * cancels, and repeated equal values are dropped.
 */
package com.welnera.social.feature

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class Connectivity(context: Context) {
    private val manager: ConnectivityManager = context.getSystemService(ConnectivityManager::class.java)

    fun isOnline(): Boolean {
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return isOnline(capabilities)
    }

    /**
     * Both flags are required, so a network that claims internet but failed validation, such as a
     * captive portal, counts as offline.
     */
    private fun isOnline(capabilities: NetworkCapabilities): Boolean =
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

    fun changes(): Flow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            // The lost network can no longer be inspected, so this re-queries the active network
            // rather than assuming offline, in case another network is already active.
            override fun onLost(network: Network) {
                trySend(isOnline())
            }

            override fun onCapabilitiesChanged(
                network: Network,
                capabilities: NetworkCapabilities,
            ) {
                trySend(isOnline(capabilities))
            }
        }

        // Emitting before registering gives collectors a value straight away, even if no callback
        // ever fires.
        trySend(isOnline())
        manager.registerDefaultNetworkCallback(callback)

        // Suspends until the collector cancels, then unregisters so the callback does not outlive
        // the flow.
        awaitClose {
            manager.unregisterNetworkCallback(callback)
        }
    }.distinctUntilChanged()
}
