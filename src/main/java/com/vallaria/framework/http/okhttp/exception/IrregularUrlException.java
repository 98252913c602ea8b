package com.vallaria.framework.http.okhttp.exception;

/**
 * A request's url that can't be used.
 */
public class IrregularUrlException extends Exception {
    /**
     * Checked, so callers must catch it or declare it.
     */
    public IrregularUrlException(String message) {
        super(message);
    }
}
