/*
 * Computes discharge (Q) from water level (W) for one request. It loads the Messstelle's rating
 * curve once, walks every W value of that Messstelle in the zeitbereich, and writes each computed
 * Q back through the same repository. A row whose Q origin is protected by the request's flags
 * keeps its Q.
 */
package luwa.marlin.grinder.berechnung;

import luwa.marlin.grinder.domue4ne.Abflusskurve;
import luwa.marlin.grinder.domue4ne.Messwert;
import luwa.marlin.grinder.repository.sql.SQLMesswerteRepository;
import luwa.marlin.grinder.repository.sql.SQLRepositories;

/**
 * W-nach-Q for the W values of one Messstelle in the zeitbereich; keeps edited or measured Q unless told not to.
 */
public class AbflussBerechnung {

    private final SQLMesswerteRepository messwerteRepository;

    public AbflussBerechnung(final SQLRepositories repositories) {
        this.messwerteRepository = repositories.messwerteRepository();
    }

    public void bearbeiteBerechnungsanfrage(final Berechnungsanfrage berechnungsanfrage) {
        // The curve is loaded before the loop, so a Messstelle without one throws before any row
        // is written.
        final Abflusskurve abflusskurve = messwerteRepository.abflusskurve(berechnungsanfrage.messstelle());
        for (final Messwert messwert : messwerteRepository.wasserstände(berechnungsanfrage.messstelle(), berechnungsanfrage.zeitbereich())) {
            // A row keeps its Q only if it is "bearbeitet" without überschreibtBearbeitet, or
            // "gemessen" without überschreibtGemessen; null and "berechnet" origins are always
            // recomputed.
            final boolean bleibt = "bearbeitet".equals(messwert.qHerkunft()) && !berechnungsanfrage.überschreibtBearbeitet()
                    || "gemessen".equals(messwert.qHerkunft()) && !berechnungsanfrage.überschreibtGemessen();
            if (!bleibt) {
                messwerteRepository.speichereAbfluss(berechnungsanfrage.messstelle(), messwert.zeitpunkt(), abflusskurve.abfluss(messwert.w()));
            }
        }
    }
}
