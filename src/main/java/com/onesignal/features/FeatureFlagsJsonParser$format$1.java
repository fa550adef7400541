package com.onesignal.features;

import unnamed.os;
import unnamed.pw;
import unnamed.ry;
import unnamed.vm0;

final class FeatureFlagsJsonParser$format$1 extends ry implements os {
    public static final FeatureFlagsJsonParser$format$1 INSTANCE = new FeatureFlagsJsonParser$format$1();

    public FeatureFlagsJsonParser$format$1() {
        super(1);
    }

    /**
     * Sets only builder.a, so every other setting keeps the value copied from kw.d.
     */
    public final void invoke(pw builder) {
        builder.getClass();
        builder.a = true;
    }

    @Override // unnamed.os
    public /* bridge */ /* synthetic */ Object invoke(Object obj) {
        invoke((pw) obj);
        return vm0.a;
    }
}
