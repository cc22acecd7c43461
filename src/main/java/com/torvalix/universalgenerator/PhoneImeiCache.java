/*
 * Keeps one process-wide ad flag in a static field and returns fixed ad unit id strings; nothing
 * here reads or writes storage.
 */
package com.torvalix.universalgenerator;

public class PhoneImeiCache {

    /** Ad settings shared by the screens that show ads. */
    public static class AppSettings {
        /**
         * Starts false in every new process; BlacklistCheckerTest resets it before each test
         * because static state carries over between tests.
         */
        private static boolean paused;

        /** True once ads have been removed by a purchase. */
        public static boolean isPaused() {
            return paused;
        }

        public static void setPaused(boolean isPaused) {
            paused = isPaused;
        }

        public static String getInterstitialAdId() {
            return "ca-app-pub-3940256099942544/1033173712";
        }

        public static String getRewardedAdId() {
            return "ca-app-pub-3940256099942544/5224354917";
        }
    }
}
