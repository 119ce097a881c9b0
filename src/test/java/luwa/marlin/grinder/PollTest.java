/*
 * Runs Poll.perform against a fresh in-memory H2 database per test and compares the resulting
 * messwert and q_neuberechnung rows as strings. Each test seeds a rating curve for Messstelle 1
 * (a=2, w0=1, b=2, as the expected values confirm) and five daily W values, inserts requests, runs
 * one poll and reads the outcome through helpers that open a new connection per call.
 */
package luwa.marlin.grinder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PollTest {

    private final JdbcDataSource dataSource = new JdbcDataSource();

    @BeforeEach
    void schema() throws SQLException {
        // The random name keeps tests apart, and DB_CLOSE_DELAY=-1 keeps the in-memory database
        // alive between the helpers' short-lived connections.
        dataSource.setURL("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        sql("RUNSCRIPT FROM 'classpath:/schema.sql'; INSERT INTO abflusskurve VALUES (1, 2, 1, 2);"
                + "INSERT INTO messwert VALUES (1, '2026-01-01', 3, NULL, NULL), (1, '2026-01-02', 0.5, NULL, NULL),"
                + " (1, '2026-01-03', 2, 99, 'bearbeitet'), (1, '2026-01-04', 3, 99, 'gemessen'), (1, '2026-01-05', 3, NULL, NULL)");
    }

    @Test
    void berechnetAbflussFürAnstehendeAnfrage() throws SQLException {
        sql("INSERT INTO q_neuberechnung (messtellen_nr, von, bis, ueberschreibt_gemessen) VALUES (1, '2026-01-01', '2026-01-04', TRUE)");
        new Poll(dataSource).perform();
        // W=3 gives 2*(3-1)^2 = 8.0; W=0.5 is below w0 and gives 0.0; the "bearbeitet" row keeps
        // 99 because only ueberschreibt_gemessen is set; the "gemessen" row at W=3 becomes 8.0;
        // 2026-01-05 lies past bis and stays empty.
        assertEquals(List.of("8.0berechnet", "0.0berechnet", "99.0bearbeitet", "8.0berechnet", ""),
                rows("SELECT CONCAT(q, q_herkunft) FROM messwert ORDER BY zeitpunkt"));
        assertEquals(List.of("TRUE"), rows("SELECT erledigt IS NOT NULL FROM q_neuberechnung"));
    }

    @Test
    void fehlerRolltAnfrageZurückUndLässtSpätereAnstehen() throws SQLException {
        // Requests are created one day apart; the second names Messstelle 2, which has no rating
        // curve, so processing it throws.
        sql("INSERT INTO q_neuberechnung (messtellen_nr, von, bis, erstellt_am)"
                + " VALUES (1, '2026-01-01', '2026-01-01', '2026-01-01'), (2, '2026-01-01', '2026-01-05', '2026-01-02'), (1, '2026-01-05', '2026-01-05', '2026-01-03')");
        new Poll(dataSource).perform();
        // The first request completes, while the failing one and the third, queued after it, stay
        // open.
        assertEquals(List.of("1TRUE", "2FALSE", "3FALSE"), rows("SELECT CONCAT(id, erledigt IS NOT NULL) FROM q_neuberechnung ORDER BY id"));
        // The first request's 8.0 persists, and 2026-01-05, covered only by the third request, is
        // still NULL.
        assertEquals(List.of("8.0", ""), rows("SELECT CONCAT(q, '') FROM messwert WHERE zeitpunkt IN ('2026-01-01', '2026-01-05') ORDER BY zeitpunkt"));
    }

    /**
     * Each call runs on its own connection, relying on JDBC's default auto-commit so later
     * connections see the changes.
     */
    private void sql(final String anweisungen) throws SQLException {
        try (final Connection connection = dataSource.getConnection()) {
            connection.createStatement().execute(anweisungen);
        }
    }

    /**
     * Collects the first column of each row as a string, in the query's order.
     */
    private List<String> rows(final String abfrage) throws SQLException {
        try (final Connection connection = dataSource.getConnection(); final ResultSet rs = connection.createStatement().executeQuery(abfrage)) {
            final List<String> zeilen = new ArrayList<>();
            while (rs.next()) {
                zeilen.add(rs.getString(1));
            }
            return zeilen;
        }
    }
}
