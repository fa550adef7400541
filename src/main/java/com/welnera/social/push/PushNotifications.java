/*
 * Wraps the OneSignal push SDK for the app. init starts the SDK only when a non-blank app id is
 * configured, keeps the current push subscription id in a state flow that callers read through
 * getSubscriptionId, and turns notification taps into a view intent for MainActivity. The flow
 * starts as null, gets the SDK's known id on init, and is then updated by a subscription observer,
 * with blank ids always stored as null. requestPermission is a suspending call written in plain
 * Java style, and it does nothing when push is disabled.
 */
package com.welnera.social.push;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.OneSignal;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;
import com.onesignal.user.subscriptions.IPushSubscription;
import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;
import com.welnera.social.MainActivity;
import com.welnera.social.SngineConfig;

import java.util.Objects;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class PushNotifications {

    private final Application app;
    /**
     * Computed once per instance from the configured app id. When it is false, init and
     * requestPermission skip every SDK call and the id flow stays null.
     */
    private final boolean enabled = !StringsKt.isBlank(SngineConfig.ONESIGNAL_APP_ID);
    private final MutableStateFlow<String> _subscriptionId;
    /**
     * Read-only view of _subscriptionId handed out to callers, so only this class can change the
     * id.
     */
    private final StateFlow<String> subscriptionId;

    public PushNotifications(Application app) {
        this.app = app;
        this._subscriptionId = StateFlowKt.MutableStateFlow(null);
        this.subscriptionId = FlowKt.asStateFlow(this._subscriptionId);
    }

    public final StateFlow<String> getSubscriptionId() {
        return this.subscriptionId;
    }

    /**
     * The flow carries an id only after this runs. Each call adds another observer and another
     * click listener.
     */
    public final void init() {
        if (!this.enabled) {
            return;
        }
        OneSignal.initWithContext(this.app, SngineConfig.ONESIGNAL_APP_ID);
        IPushSubscription pushSubscription = OneSignal.getUser().getPushSubscription();
        String id = pushSubscription.getId();
        // Seeds the flow from the id the SDK already knows, so observers see it without waiting
        // for a change event.
        this._subscriptionId.setValue(StringsKt.isBlank(id) ? null : id);
        pushSubscription.addObserver(new IPushSubscriptionObserver() {
            @Override
            public void onPushSubscriptionChange(PushSubscriptionChangedState state) {
                String currentId = state.getCurrent().getId();
                _subscriptionId.setValue(StringsKt.isBlank(currentId) ? null : currentId);
            }
        });
        OneSignal.getNotifications().addClickListener(new INotificationClickListener() {
            @Override
            public void onClick(INotificationClickEvent event) {
                String launchURL = event.getNotification().getLaunchURL();
                // The notification's own launch URL takes precedence over any url entry in its
                // additional data.
                if (launchURL == null) {
                    // Fall back to a "url" entry in the notification's additional data
                    JSONObject additionalData = event.getNotification().getAdditionalData();
                    String dataUrl = additionalData == null ? null : additionalData.optString("url");
                    // A missing or blank url entry leaves launchURL null, and the tap is then
                    // ignored.
                    launchURL = (dataUrl == null || StringsKt.isBlank(dataUrl)) ? null : dataUrl;
                }
                if (launchURL == null) {
                    return;
                }
                try {
                    // NEW_TASK is needed because the activity is started from the Application
                    // context. SINGLE_TOP hands the URL to a MainActivity already on top instead
                    // of stacking a new copy.
                    app.startActivity(new Intent(Intent.ACTION_VIEW, Objects.requireNonNull(Uri.parse(launchURL)), app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } catch (Throwable ignored) {
                    // Failures to open the notification target are ignored
                }
            }
        });
    }

    public final Object requestPermission(Continuation continuation) {
        if (this.enabled) {
            Object result = OneSignal.getNotifications().requestPermission(false, continuation);
            // When the SDK suspends, its marker is passed back so the caller's coroutine resumes
            // later with the SDK's result. A result that did not suspend is discarded, and Unit is
            // returned.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        return Unit.INSTANCE;
    }
}
