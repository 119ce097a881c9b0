/*
 * Reads rating curves and W values and writes computed Q for one Messstelle over a single
 * Connection handed in by the caller. Each method prepares its own statement in
 * try-with-resources, so statements and result sets are closed even on failure, and turns any
 * exception into a RuntimeException with a German message naming the Messstelle.
 */
package luwa.marlin.grinder.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import luwa.marlin.grinder.domue4ne.Abflusskurve;
import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.domue4ne.Messwert;
import luwa.marlin.grinder.time.Interval;

public class SQLMesswerteRepository {

    /**
     * Supplied by the caller; no method here commits, rolls back or closes it, so all work joins
     * whatever transaction the caller controls.
     */
    private final Connection connection;

    public SQLMesswerteRepository(final Connection connection) {
        this.connection = connection;
    }

    /**
     * Fails when the query fails and, separately, when no curve row exists.
     */
    public Abflusskurve abflusskurve(final Messstelle messstelle) {
        try (final PreparedStatement query = connection.prepareStatement("SELECT a, w0, b FROM abflusskurve WHERE messtellen_nr = ?")) {
            query.setLong(1, messstelle.nummer());
            try (final ResultSet rs = query.executeQuery()) {
                // Only the first matching row is used; with none, control leaves both try blocks
                // and reaches the "Keine Abflusskurve" throw below.
                if (rs.next()) {
                    return new Abflusskurve(rs.getDouble("a"), rs.getDouble("w0"), rs.getDouble("b"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Konnte Abflusskurve für " + messstelle + " nicht aus der SQL-Datenbank laden");
        }
        // Thrown outside the try, so it is not rewrapped as a loading failure by the catch above.
        throw new RuntimeException("Keine Abflusskurve für " + messstelle + " in der SQL-Datenbank");
    }

    public List<Messwert> wasserstände(final Messstelle messstelle, final Interval zeitbereich) {
        // BETWEEN includes both ends, so values exactly at von or bis are returned; rows without W
        // are skipped, and ORDER BY gives them in time order.
        final String sql = "SELECT zeitpunkt, w, q_herkunft FROM messwert WHERE messtellen_nr = ? AND w IS NOT NULL AND zeitpunkt BETWEEN ? AND ? ORDER BY zeitpunkt";
        try (final PreparedStatement query = connection.prepareStatement(sql)) {
            query.setLong(1, messstelle.nummer());
            SQLHelpers.setDateTime(query, 2, zeitbereich.von());
            SQLHelpers.setDateTime(query, 3, zeitbereich.bis());
            try (final ResultSet rs = query.executeQuery()) {
                final List<Messwert> messwerte = new ArrayList<>();
                while (rs.next()) {
                    // w cannot be NULL here because the query excludes it; a NULL q_herkunft stays
                    // null in the Messwert.
                    messwerte.add(new Messwert(SQLHelpers.getDateTime(rs, "zeitpunkt"), rs.getDouble("w"), rs.getString("q_herkunft")));
                }
                return messwerte;
            }
        } catch (Exception e) {
            throw new RuntimeException("Konnte Wasserstände für " + messstelle + " nicht aus der SQL-Datenbank laden");
        }
    }

    public void speichereAbfluss(final Messstelle messstelle, final ZonedDateTime zeitpunkt, final double abfluss) {
        // Updates every row of that Messstelle at that zeitpunkt; matching none changes nothing
        // and raises no error.
        try (final PreparedStatement update = connection.prepareStatement("UPDATE messwert SET q = ?, q_herkunft = ? WHERE messtellen_nr = ? AND zeitpunkt = ?")) {
            update.setDouble(1, abfluss);
            // Marking the row "berechnet" leaves it unprotected, so any later request recomputes
            // it regardless of its flags.
            update.setString(2, "berechnet");
            update.setLong(3, messstelle.nummer());
            SQLHelpers.setDateTime(update, 4, zeitpunkt);
            update.execute();
        } catch (Exception e) {
            throw new RuntimeException("Konnte berechneten Abfluss für " + messstelle + " (" + zeitpunkt + ") nicht in der SQL-Datenbank speichern");
        }
    }
}
