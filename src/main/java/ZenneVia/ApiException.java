package ZenneVia;

import java.net.UnknownHostException;

/**
 * Runtime exception that carries a status code next to its message; constructors given no code use
 * 0, and causes of other types map to 700.
 */
public class ApiException extends RuntimeException
{
    // The status code.
    private int errorCode = 0;

    /**
     * Method to return the detail message of the specified exception.
     *
     * @param ex - The exception.
     *
     * @return The exception message text.
     */
    public static String messageOf(Throwable ex)
    {
        // The type name is prefixed so the text identifies the failure kind and not only its
        // message.
        if (ex instanceof UnknownHostException)
            return "UnknownHostException - " + ex.getMessage();
        else
            return ex.getMessage();
    }

    /**
     * Method to return the detail message of the specified exception.
     *
     * @param ex     - The exception.
     * @param nested - The flag to trim.
     *
     * @return The trimmed exception message text.
     */
    public static String trimmedMessage(Throwable ex, boolean nested)
    {
        // Trimming applies only when nested is true; a null message is returned as null in either
        // case.
        String text = messageOf(ex);
        if ((text != null) && nested)
        {
            int start = 0;
            int stop = text.length() - 1;
            // Only space, tab, CR and LF are stripped from each end, so a message made of nothing
            // else becomes "".
            while ((start <= stop) && ((text.charAt(start) == ' ') || (text.charAt(start) == '\t')
                || (text.charAt(start) == '\r') || (text.charAt(start) == '\n')))
                start++;
            while ((start <= stop) && ((text.charAt(stop) == ' ') || (text.charAt(stop) == '\t')
                || (text.charAt(stop) == '\r') || (text.charAt(stop) == '\n')))
                stop--;
            if (start <= stop)
                text = text.substring(start, stop + 1);
            else
                text = "";
        }
        return text;
    }

    /**
     * Method to return the status code of the specified exception.
     *
     * @param ex - The exception.
     *
     * @return The exception status code.
     */
    public static int codeOf(Throwable ex)
    {
        return resolveCode(ex);
    }

    /**
     * Method to return the status code of the specified exception.
     *
     * @param ex - The exception.
     *
     * @return The exception status code.
     */
    private static int resolveCode(Throwable ex)
    {
        int code;
        // Anything that is not an ApiException, including a null cause, gets code 700.
        if (ex instanceof ApiException)
            code = ((ApiException) ex).getErrorCode();
        else
            code = 700;
        return code;
    }

    /**
     * Method to return the formatted detail message of the specified exception.
     *
     * @param ex - The exception.
     *
     * @return The exception message text.
     */
    private static String resolveMessage(Throwable ex)
    {
        String text;
        // An ApiException keeps its own message; other causes are prefixed with "System error: ".
        if (ex instanceof ApiException)
            text = ex.getMessage();
        else
            text = ("System error: " + messageOf(ex));
        return text;
    }

    /**
     * Creates a new exception with the given code and message.
     *
     * @param cause     - Causing exception
     * @param errorCode - The status code of the exception.
     * @param message   - The detail message.
     */
    public ApiException(Throwable cause, int errorCode, String message)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Creates a new exception with the given code and message.
     *
     * @param errorCode - The status code of the exception.
     * @param message   - The detail message.
     */
    public ApiException(int errorCode, String message)
    {
        this(null, errorCode, message);
    }

    /**
     * Creates a new exception with the given message. The status code is set to 0.
     *
     * @param message - The detail message.
     */
    public ApiException(String message)
    {
        this(0, message);
    }

    /**
     * Creates a new exception with the given detail message.
     *
     * @param cause   - Causing exception
     * @param message - The detail message.
     */
    public ApiException(Throwable cause, String message)
    {
        // The code comes from the cause: its own code when it is an ApiException, otherwise 700.
        this(cause, resolveCode(cause), message);
    }

    /**
     * Creates a new exception with the detail message of the cause.
     *
     * @param cause - Causing exception
     */
    public ApiException(Throwable cause)
    {
        // Both the message and the code are derived from the cause.
        this(cause, resolveMessage(cause));
    }

    /**
     * Method to return the status code of this exception.
     *
     * @return The status code.
     */
    public int getErrorCode()
    {
        return this.errorCode;
    }

}
