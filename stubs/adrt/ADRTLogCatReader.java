/*
 * Stand-in for the IDE's log reader, which is not part of this app and is not rebuilt here: the
 * app calls it on start, and it does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String ide) {
    }
}
