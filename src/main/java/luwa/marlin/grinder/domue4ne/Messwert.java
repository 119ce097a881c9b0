package luwa.marlin.grinder.domue4ne;

import java.time.ZonedDateTime;

// qHerkunft: null, "berechnet", "bearbeitet" or "gemessen".
public record Messwert(ZonedDateTime zeitpunkt, double w, String qHerkunft) {
}
