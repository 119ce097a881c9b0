/*
 * Defines loading pending calculation requests and marking one as done at a given point in time.
 */
package luwa.marlin.grinder.repository;

import java.time.ZonedDateTime;
import java.util.List;

import luwa.marlin.grinder.berechnung.Berechnungsanfrage;

public interface BerechnungsanfragenRepository {

    List<Berechnungsanfrage> anstehendeBerechnungsanfragen();

    void markiereAlsErledigt(long berechnungsanfrageId, ZonedDateTime zeitpunktErledigt);
}
