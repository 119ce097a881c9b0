/*
 * Process-wide logger that writes info lines to standard output with a local timestamp prefix, and
 * stack traces to standard error.
 */
package luwa.marlin.logging;

import java.time.LocalDateTime;

public class Logger {

    private static final Logger LOGGER = new Logger();

    public static Logger log() {
        return LOGGER;
    }

    public void info(final String nachricht) {
        System.out.println(LocalDateTime.now() + " INFO " + nachricht);
    }

    public void stackTrace(final Exception e) {
        e.printStackTrace();
    }
}
