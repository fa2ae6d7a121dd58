package ZenneVia;

import java.sql.SQLException;

/**
 * The SQLException for a driver error message; its vendor code is the message's error code.
 */
public class ProviderSqlException extends SQLException {

    public ProviderSqlException(SqlMessage info) {
        super(info.getText(), null, info.getCode());
    }
}
