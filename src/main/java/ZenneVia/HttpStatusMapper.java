package ZenneVia;

/**
 * The error code of a failed HTTP response.
 */
public final class HttpStatusMapper {

    private HttpStatusMapper() {
    }

    // An error status (400-599) is its own code; any other status gives the default.
    public static int toErrorCode(int status, int dflt) {
        return status >= 400 && status < 600 ? status : dflt;
    }
}
