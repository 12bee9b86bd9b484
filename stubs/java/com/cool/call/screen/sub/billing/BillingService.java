/*
 * One static flag answers both queries, so every call reports false until setSubscribedForTest
 * changes it.
 */
package com.cool.call.screen.sub.billing;

/**
 * Stand-in for the carrier billing service, which can't be had here. It answers unpaid to every
 * question; only a test's own call to setSubscribedForTest can make it answer paid.
 */
public final class BillingService {

    private static boolean subscribed;

    private BillingService() {
    }

    public static boolean isSubscribed() {
        return subscribed;
    }

    /** A real carrier would charge here; the stand-in only reports the current state. */
    public static boolean subscribe() {
        return subscribed;
    }

    public static void setSubscribedForTest(boolean value) {
        subscribed = value;
    }
}
