/*
 * Implements the request repository with JDBC on the table q_neuberechnung, using a connection
 * supplied by the caller. It never commits or closes that connection, so the caller sets the
 * transaction boundaries. Pending rows are read oldest first and mapped to Berechnungsanfrage
 * objects; marking a request as done sets its erledigt timestamp by id. SQL failures are rethrown
 * as unchecked exceptions.
 */
package luwa.marlin.grinder.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.grinder.berechnung.Berechnungsanfrage;
import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.repository.BerechnungsanfragenRepository;
import luwa.marlin.grinder.time.Interval;

public class SQLBerechnungsanfragenRepository implements BerechnungsanfragenRepository {

    private final Connection connection;
    private static final String QNeuberechnungsTabellenname = "q_neuberechnung";

    public SQLBerechnungsanfragenRepository(final Connection connection) {
        this.connection = connection;
    }

    @Override
    public List<Berechnungsanfrage> anstehendeBerechnungsanfragen() {
        // Rows with erledigt NULL are the unfinished requests, and ascending erstellt_am makes the
        // oldest request come first in the list.
        final String sql = "SELECT * FROM " + QNeuberechnungsTabellenname + " WHERE erledigt IS NULL ORDER BY erstellt_am ASC";
        try (final PreparedStatement query = connection.prepareStatement(sql)) {
            try (final ResultSet rs = query.executeQuery()) {
                final ArrayList<Berechnungsanfrage> berechnungsanfragen = new ArrayList<>();
                while (rs.next()) {
                    berechnungsanfragen.add(berechnungsanfrageAus(rs));
                }
                return berechnungsanfragen;
            }
        } catch (Exception e) {
            // Any failure, including one from mapping a row, becomes unchecked, so callers such as
            // Poll see it as an Exception and roll back.
            throw new RuntimeException("Konnte anstehende W-nach-Q-Berechnungsanfragen nicht aus der SQL-Datenbank laden");
        }
    }

    /**
     * Reads the current row by column name; von and bis form the Interval, and erledigt becomes an
     * empty Optional when it is SQL NULL.
     */
    private Berechnungsanfrage berechnungsanfrageAus(ResultSet rs) throws SQLException {
        final long id = rs.getLong("id");
        final Messstelle messstelle = new Messstelle(rs.getLong("messtellen_nr"));
        final ZonedDateTime von = SQLHelpers.getDateTime(rs, "von");
        final ZonedDateTime bis = SQLHelpers.getDateTime(rs, "bis");
        final ZonedDateTime zeitpunktErstellt = SQLHelpers.getDateTime(rs, "erstellt_am");
        final Optional<ZonedDateTime> zeitpunktErledigt = SQLHelpers.getNullableDateTime(rs, "erledigt");
        // JDBC getBoolean yields false for a SQL NULL, so a missing flag counts as not
        // overwriting.
        final boolean überschreibtBearbeitet = rs.getBoolean("ueberschreibt_bearbeitet");
        final boolean überschreibtGemessen = rs.getBoolean("ueberschreibt_gemessen");
        final Interval zeitbereich = new Interval(von, bis);
        return new Berechnungsanfrage(id, messstelle, zeitbereich, zeitpunktErstellt, zeitpunktErledigt, überschreibtBearbeitet, überschreibtGemessen);
    }

    @Override
    public void markiereAlsErledigt(final long berechnungsanfrageId, final ZonedDateTime zeitpunktErledigt) {
        // If no row has the given id, the update changes nothing and no error is raised.
        try (final PreparedStatement update = connection.prepareStatement("update q_neuberechnung set erledigt=? where id=?")) {
            SQLHelpers.setDateTime(update, 1, zeitpunktErledigt);
            update.setLong(2, berechnungsanfrageId);
            // Not committed here; the change becomes visible when the caller commits the
            // connection.
            update.execute();
        } catch (Exception e) {
            throw new RuntimeException("Konnte abgearbeitete W-nach-Q-Berechnungsanfrage (ID: " + berechnungsanfrageId + ") in der SQL-Datenbank nicht als erledigt markieren");
        }
    }

}
