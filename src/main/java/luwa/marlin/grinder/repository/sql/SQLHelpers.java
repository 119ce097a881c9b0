/*
 * Converts between the OffsetDateTime values JDBC reads and binds for timestamp columns and the
 * ZonedDateTime used in the domain records.
 */
package luwa.marlin.grinder.repository.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.Optional;

/**
 * Reads and writes TIMESTAMP WITH TIME ZONE columns.
 */
public class SQLHelpers {

    public static ZonedDateTime getDateTime(final ResultSet rs, final String spalte) throws SQLException {
        // A NULL column makes toZonedDateTime fail with NullPointerException; nullable columns go
        // through getNullableDateTime instead.
        return rs.getObject(spalte, OffsetDateTime.class).toZonedDateTime();
    }

    public static Optional<ZonedDateTime> getNullableDateTime(final ResultSet rs, final String spalte) throws SQLException {
        return Optional.ofNullable(rs.getObject(spalte, OffsetDateTime.class)).map(OffsetDateTime::toZonedDateTime);
    }

    public static void setDateTime(final PreparedStatement statement, final int index, final ZonedDateTime zeitpunkt) throws SQLException {
        // Only the offset survives the conversion; a zone region ID is not stored.
        statement.setObject(index, zeitpunkt.toOffsetDateTime());
    }
}
