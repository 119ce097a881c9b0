/*
 * One Q-recomputation request: the Messstelle and zeitbereich to process, when it was created and
 * optionally completed, and the two flags that allow overwriting edited or measured Q.
 */
package luwa.marlin.grinder.berechnung;

import java.time.ZonedDateTime;
import java.util.Optional;

import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.time.Interval;

public record Berechnungsanfrage(long id, Messstelle messstelle, Interval zeitbereich, ZonedDateTime zeitpunktErstellt,
        Optional<ZonedDateTime> zeitpunktErledigt, boolean überschreibtBearbeitet, boolean überschreibtGemessen) {
}
