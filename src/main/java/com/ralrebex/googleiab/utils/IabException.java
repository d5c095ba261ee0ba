package com.ralrebex.googleiab.utils;

/**
 * Carries the IabResult of a failed billing operation.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(int response, String message) {
        super(message);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
