package luwa.marlin.grinder;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Works off the pending Q-computation requests once a minute until stopped. Argument: the JDBC URL.
 */
public class Main {

    public static void main(final String[] args) throws InterruptedException {
        final PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(args[0]);
        final Poll poll = new Poll(dataSource);
        while (true) {
            poll.perform();
            Thread.sleep(60_000);
        }
    }
}
