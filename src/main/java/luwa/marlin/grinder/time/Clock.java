/*
 * Returns the current time in the system default time zone.
 */
package luwa.marlin.grinder.time;

import java.time.ZonedDateTime;

public class Clock {

    public static ZonedDateTime now() {
        return ZonedDateTime.now();
    }
}
