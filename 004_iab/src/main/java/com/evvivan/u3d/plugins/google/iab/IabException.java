/*
 * Carries an IabResult as a checked exception. Each constructor ends in the (IabResult, Exception)
 * one, which uses the result's message as the exception message and keeps the result for
 * getResult.
 */
package com.evvivan.u3d.plugins.google.iab;

class IabException extends Exception {
    private static final long serialVersionUID = 1L;

    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // r must not be null, since its message is read here.
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IABResult (and status code) that signaled the error.
     */
    public IabResult getResult() {
        return result;
    }
}
