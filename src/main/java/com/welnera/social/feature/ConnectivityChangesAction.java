package com.welnera.social.feature;

import unnamed.ms;

public final class ConnectivityChangesAction implements ms {
    public final Connectivity connectivity;
    public final Connectivity$changes$1$callback$1 callback;

    public ConnectivityChangesAction(Connectivity connectivity, Connectivity$changes$1$callback$1 callback) {
        this.connectivity = connectivity;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // Every invoke passes the same connectivity and callback captured at construction.
        return Connectivity$changes$1.b(this.connectivity, this.callback);
    }
}
