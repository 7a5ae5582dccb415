// Replacement for a part of the game maker's Nimble library, which can't be had here:
// logging through android.util.Log, tagged by the source's title or by the given tag.
package com.ea.nimble;

public class Log {
    public static class Helper {
        public static void LOGD(Object source, String message) {
            android.util.Log.d(tag(source), message);
        }

        public static void LOGW(Object source, String message) {
            android.util.Log.w(tag(source), message);
        }

        public static void LOGIS(String tag, String message) {
            android.util.Log.i(tag, message);
        }

        public static void LOGWS(String tag, String message) {
            android.util.Log.w(tag, message);
        }

        private static String tag(Object source) {
            return source instanceof LogSource ? ((LogSource) source).getLogSourceTitle() : source.getClass().getSimpleName();
        }
    }
}
