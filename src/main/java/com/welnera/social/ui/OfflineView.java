/*
 * Controls an overlay shown when a page cannot load. The overlay switches its title and message
 * between an offline text and an error text, and its retry button runs the callback given at
 * construction. The root view's visibility is the only state, so isShowing directly reflects the
 * last show or hide.
 */
package com.welnera.social.ui;

import android.view.View;

import com.welnera.social.R;
import com.welnera.social.databinding.ViewOfflineBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OfflineView {

    private final ViewOfflineBinding binding;

    public OfflineView(ViewOfflineBinding binding, Function0<Unit> onRetry) {
        this.binding = binding;
        binding.offlineRetry.setOnClickListener(view -> onRetry.invoke());
    }

    public final boolean isShowing() {
        View root = this.binding.getRoot();
        return root.getVisibility() == View.VISIBLE;
    }

    public final void show(boolean error) {
        this.binding.offlineTitle.setText(error ? R.string.error_title : R.string.offline_title);
        this.binding.offlineMessage.setText(error ? R.string.error_message : R.string.offline_message);
        View root = this.binding.getRoot();
        root.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        View root = this.binding.getRoot();
        root.setVisibility(View.GONE);
    }
}
