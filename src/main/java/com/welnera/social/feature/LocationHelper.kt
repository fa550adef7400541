/*
 * Reads the device location and hands it to web content as cookies. ensureReady requests location
 * permission and, if location services are off, offers the Play services enable dialog once,
 * suspending until the activity result arrives. updateCookies then gets a fix, falling back to the
 * last known location, and writes lat and long cookies for the site URL. requestLocationOn and the
 * result callback share the pending deferred. The helper must be constructed before its activity
 * starts, because it registers for an activity result.
 */
package com.welnera.social.feature

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.webkit.CookieManager
import androidx.activity.ComponentActivity
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.welnera.social.SngineConfig
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await

class LocationHelper(
    private val activity: ComponentActivity,
    private val permissions: Permissions,
) {
    private val fused by lazy { LocationServices.getFusedLocationProviderClient(activity) }

    /**
     * Set just before the resolution intent is launched and completed by the result callback.
     */
    private var pendingResolution: CompletableDeferred<Boolean>? = null
    /**
     * Limits the enable-location prompt to one per helper instance, so later calls with location
     * off return false.
     */
    private var askedToEnable = false

    private val resolution = activity.registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        pendingResolution?.complete(result.resultCode == Activity.RESULT_OK)
        // Cleared so a later result cannot complete an old deferred.
        pendingResolution = null
    }

    /**
     * Either fine or coarse permission is enough.
     */
    val hasPermission: Boolean
        get() = permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                permissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    // Falls back to the last known location when no fix arrives within the timeout.
    @SuppressLint("MissingPermission")
    private suspend fun currentLocation(): Location? {
        val cancel = CancellationTokenSource()
        return try {
            // After 10 seconds this yields null and lastLocation is used instead, which may also
            // be null.
            withTimeoutOrNull(10_000) {
                fused.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, cancel.token).await()
            } ?: fused.lastLocation.await()
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a null location.
            throw e
        } catch (e: Exception) {
            null
        } finally {
            // Cancels the getCurrentLocation request if it is still outstanding, for example after
            // the timeout.
            cancel.cancel()
        }
    }

    private fun isLocationOn(): Boolean {
        val lm = activity.getSystemService(LocationManager::class.java) ?: return false
        // From API 28 there is one location switch; older versions count location as on if the
        // network or GPS provider is enabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) lm.isLocationEnabled
        else lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private suspend fun requestLocationOn(): Boolean {
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(
                LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10_000).build()
            )
            .build()
        return try {
            LocationServices.getSettingsClient(activity).checkLocationSettings(request).await()
            true
        } catch (e: ResolvableApiException) {
            // Suspends until the user answers the dialog; true only for RESULT_OK.
            val deferred = CompletableDeferred<Boolean>()
            pendingResolution = deferred
            resolution.launch(IntentSenderRequest.Builder(e.resolution).build())
            deferred.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    suspend fun ensureReady(): Boolean {
        permissions.request(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        )
        // Checked after the request, because the outcome is read from hasPermission rather than
        // from request.
        if (!hasPermission) return false
        if (isLocationOn()) return true
        if (askedToEnable) return false
        askedToEnable = true
        return requestLocationOn()
    }

    @SuppressLint("MissingPermission")
    suspend fun updateCookies() {
        if (!hasPermission || !isLocationOn()) return
        // With no location, nothing is written and any existing cookies are left unchanged.
        val location = currentLocation() ?: return
        CookieManager.getInstance().run {
            setCookie(SngineConfig.SITE_URL, "lat=${location.latitude}")
            setCookie(SngineConfig.SITE_URL, "long=${location.longitude}")
        }
    }
}
