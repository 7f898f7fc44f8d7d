/*
 * Stand-in for the platform's checked exception of its utilities; the platform is not in this
 * repository.
 */
package com.stratelia.webactiv.util.exception;

public class UtilException extends Exception {

    public UtilException(String message, Exception cause) {
        super(message, cause);
    }
}
