/*
 * Identifies a measuring station by the messtellen_nr value the SQL queries filter on.
 */
package luwa.marlin.grinder.domue4ne;

public record Messstelle(long nummer) {
}
