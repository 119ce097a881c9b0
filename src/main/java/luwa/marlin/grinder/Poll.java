/*
 * Works off pending flow-calculation requests from the database: each one is loaded, run through
 * AbflussBerechnung, marked as done and committed on its own. perform opens a single connection
 * with auto-commit off and passes it to bearbeiteBerechnungsanfragen, which builds the
 * repositories and the calculation on it. If a request fails, only its uncommitted work is rolled
 * back; requests finished earlier stay committed. Exceptions are logged and never leave perform.
 */
package luwa.marlin.grinder;

import java.sql.Connection;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.grinder.berechnung.AbflussBerechnung;
import luwa.marlin.grinder.berechnung.Berechnungsanfrage;
import luwa.marlin.grinder.repository.BerechnungsanfragenRepository;
import luwa.marlin.grinder.repository.sql.SQLRepositories;
import luwa.marlin.grinder.time.Clock;
import luwa.marlin.logging.Logger;

/**
 * Arbeitet alle anstehenden Q-Berechnungs-Anfragen ab. Jede erledigte Anfrage wird einzeln committet,
 * bei einem Fehler wird die laufende Transaktion zurückgerollt.
 */
public class Poll {

    private final DataSource dataSource;

    public Poll(final DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void perform() {
        Logger.log().info("Überprüfe Liste für abzuarbeitende Q-Berechnungs-Anfragen");
        try (final Connection connection = dataSource.getConnection()) {
            // Auto-commit is off so that a request's calculation results and its done-marker are
            // committed together, and a failure can be rolled back as one unit.
            connection.setAutoCommit(false);
            try {
                bearbeiteBerechnungsanfragen(connection);

            } catch (Exception e) {
                Logger.log().stackTrace(e);
                // Requests committed earlier in the loop are not undone; the failed request stays
                // pending for the next poll.
                connection.rollback();
                throw e;
            }
        } catch (Exception e) {
            // Also catches failures from getConnection, setAutoCommit and closing the connection.
            Logger.log().stackTrace(e);
        }
    }

    private void bearbeiteBerechnungsanfragen(final Connection connection) throws Exception {
        final SQLRepositories repositories = new SQLRepositories(connection);
        final BerechnungsanfragenRepository berechnungsanfragenRepository = repositories.berechnungsanfragenRepository();

        final List<Berechnungsanfrage> berechnungsanfragen = berechnungsanfragenRepository.anstehendeBerechnungsanfragen();
        // An empty list returns before AbflussBerechnung is built, and nothing is committed.
        if (berechnungsanfragen.isEmpty())  {
            Logger.log().info("Liste der abzuarbeitenden Q-Berechnungs-Anfragen ist leer. Nichts zu tun.");
            return;
        }

        final AbflussBerechnung berechnung = new AbflussBerechnung(repositories);

        Logger.log().info(berechnungsanfragen.size() + " Q-Berechnungs-Anfragen abzuarbeiten.");
        for (Berechnungsanfrage berechnungsanfrage : berechnungsanfragen) {
            final long startTime = System.nanoTime();
            berechnung.bearbeiteBerechnungsanfrage(berechnungsanfrage);
            // The marker is written after the calculation succeeds, so a request whose calculation
            // throws is never marked.
            berechnungsanfragenRepository.markiereAlsErledigt(berechnungsanfrage.id(), Clock.now());
            connection.commit();
            final long endTime = System.nanoTime();
            // Covers calculation, marking and commit; for example, 2_500_000 ns divided by
            // 1_000_000d logs 2.5 ms.
            Logger.log().info("[Benchmark] Q-Berechnung für " + berechnungsanfrage.messstelle() + " dauerte " + ((endTime - startTime) / 1_000_000d) + " ms");
        }
    }

}
