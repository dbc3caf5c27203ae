// Stand-in for the Sentry raven SDK (not on Maven Central). There is no Sentry server: a report
// is written to the log (tag "Raven") only.
package com.getsentry.raven;

import android.util.Log;

import com.getsentry.raven.event.Event;

public class Raven {
    /** Sends the report. */
    public static void b(Event event) {
        Log.w("Raven", "not sent (no server): " + event);
    }
}
