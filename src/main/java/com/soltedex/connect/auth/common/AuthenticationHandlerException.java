package com.soltedex.connect.auth.common;

/**
 * Raised by ConnectAuthenticatorHandler when a user cannot be looked up or checked: the data
 * source is not found, the database query fails or the stored password cannot be decrypted.
 * The login module turns it into a LoginException or a refused password.
 */
public class AuthenticationHandlerException extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized forms compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message what was being done when the failure happened
     * @param cause the underlying failure
     */
    public AuthenticationHandlerException(String message, Throwable cause) {
        // The cause is kept, so getCause() gives the underlying failure.
        super(message, cause);
    }
}
