/*
 * Stand-in for Google Play services' location APIs (fused location, location settings), a program
 * of a phone that a Robolectric host does not have: its client library only answers "not available
 * on this device" here. This Robolectric shadow of LocationServices hands out clients that answer
 * from the device's own LocationManager (which a run sets through Robolectric), and nothing else.
 */
package com.welnera.social.stubs

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
object ShadowLocationServices {
    /** getCurrentLocation and getLastLocation: the newest fix the device's providers know. */
    @JvmStatic @Implementation
    fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient =
        client(FusedLocationProviderClient::class.java) { method ->
            when (method) {
                "getCurrentLocation", "getLastLocation" -> {
                    // Both calls ignore their arguments and return the newest last-known fix, or
                    // null if there is none. The real getCurrentLocation obtains a fresh fix.
                    val manager = activity.getSystemService(LocationManager::class.java)
                    Tasks.forResult(
                        manager.getProviders(true)
                            .mapNotNull { manager.getLastKnownLocation(it) }
                            .maxByOrNull { it.time },
                    )
                }
                else -> null
            }
        }

    /**
     * checkLocationSettings succeeds when the device's location is on; otherwise it fails with a
     * ResolvableApiException whose resolution opens the location settings screen.
     */
    @JvmStatic @Implementation
    fun getSettingsClient(activity: Activity): SettingsClient =
        client(SettingsClient::class.java) { method ->
            when (method) {
                "checkLocationSettings" ->
                    if (activity.getSystemService(LocationManager::class.java).isLocationEnabled) {
                        Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, null)))
                    } else {
                        val settings = PendingIntent.getActivity(
                            activity, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE,
                        )
                        Tasks.forException(
                            ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)),
                        )
                    }
                else -> null
            }
        }

    /**
     * Any other method, even equals, hashCode or toString, throws UnsupportedOperationException,
     * whereas the real clients support them.
     */
    private fun <T> client(type: Class<T>, answer: (String) -> Any?): T =
        type.cast(
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
                answer(method.name) ?: throw UnsupportedOperationException(method.name)
            },
        )
}
