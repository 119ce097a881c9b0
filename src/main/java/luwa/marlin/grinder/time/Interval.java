/*
 * Time span from von to bis; the W query treats both ends as inclusive.
 */
package luwa.marlin.grinder.time;

import java.time.ZonedDateTime;

public record Interval(ZonedDateTime von, ZonedDateTime bis) {
}
