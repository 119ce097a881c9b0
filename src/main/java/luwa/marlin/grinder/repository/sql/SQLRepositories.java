package luwa.marlin.grinder.repository.sql;

import java.sql.Connection;

import luwa.marlin.grinder.repository.BerechnungsanfragenRepository;

/**
 * Hands out the SQL repositories on one connection, so that one commit or rollback covers them all.
 */
public class SQLRepositories {

    private final Connection connection;

    public SQLRepositories(final Connection connection) {
        this.connection = connection;
    }

    public BerechnungsanfragenRepository berechnungsanfragenRepository() {
        return new SQLBerechnungsanfragenRepository(connection);
    }

    public SQLMesswerteRepository messwerteRepository() {
        return new SQLMesswerteRepository(connection);
    }
}
