package com.ralrebex.googleiab.utils;

/**
 * Represents the result of an in-app billing operation.
 * A billing operation can complete successfully or there may be an error.
 */
public class IabResult {
    int mResponse;
    String mMessage;
    
    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message leaves mMessage null, so getMessage and toString then give null.
        if (message == null || message.trim().length() == 0){
            
        } else {
            mMessage = message;
        }
    }
    
    public int getResponse() {
        return mResponse;
    }
    
    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        // Only 0 counts as success. Every negative helper code is a failure.
        return mResponse == IabUtils.BILLING_RESPONSE_RESULT_OK;
    }
    
    public boolean isFailure() {
        return !isSuccess(); 
    }
    
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
