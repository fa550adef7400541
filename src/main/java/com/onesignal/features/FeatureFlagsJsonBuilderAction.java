/*
 * Configures a kotlinx.serialization Json builder by turning on ignoreUnknownKeys. The generic
 * invoke casts its argument and returns Unit, so INSTANCE can be passed wherever a one-argument
 * function is expected.
 */
package com.onesignal.features;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.serialization.json.JsonBuilder;

final class FeatureFlagsJsonBuilderAction extends Lambda implements Function1 {
    public static final FeatureFlagsJsonBuilderAction INSTANCE = new FeatureFlagsJsonBuilderAction();

    public FeatureFlagsJsonBuilderAction() {
        super(1);
    }

    /**
     * Sets only ignoreUnknownKeys, so every other setting keeps the value of Json.Default.
     */
    public final void invoke(JsonBuilder builder) {
        // Throws NullPointerException on a null builder before any setting is made.
        builder.getClass();
        builder.setIgnoreUnknownKeys(true);
    }

    @Override // Function1
    public /* bridge */ /* synthetic */ Object invoke(Object obj) {
        invoke((JsonBuilder) obj);
        return Unit.INSTANCE;
    }
}
