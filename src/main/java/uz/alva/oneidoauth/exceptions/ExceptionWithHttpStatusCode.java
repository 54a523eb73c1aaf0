package uz.alva.oneidoauth.exceptions;

/**
 * Unchecked exception that wraps the cause of a failed call.
 */
public class ExceptionWithHttpStatusCode extends RuntimeException {
    public ExceptionWithHttpStatusCode(Throwable cause) {
        super(cause);
    }
}
