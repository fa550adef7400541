/*
 * Decides whether to show a rate-the-app prompt from install age, launch count and time since the
 * last prompt, with thresholds fixed at construction.
 */
package com.welnera.social.feature;

/**
 * Rate-the-app policy. All times are epoch-millis.
 */
public final class ReviewPolicy {
    private final int minDays;
    private final int minLaunches;
    private final int remindDays;

    public ReviewPolicy(int minDays, int minLaunches, int remindDays) {
        this.minDays = minDays;
        this.minLaunches = minLaunches;
        this.remindDays = remindDays;
    }

    public final boolean shouldAsk(long installedAtMs, int launchCount, long lastPromptMs, long nowMs) {
        long millisPerDay = 86400000L;
        // Integer division drops the partial day, so 2.9 days counts as 2; a lastPromptMs of 0
        // skips the remind-gap test.
        long daysSinceInstall = (nowMs - installedAtMs) / millisPerDay;
        long daysSincePrompt = (nowMs - lastPromptMs) / millisPerDay;
        return (daysSinceInstall >= this.minDays) && launchCount >= this.minLaunches && (lastPromptMs == 0L || daysSincePrompt >= this.remindDays);
    }
}
