/*
 * Pairs a billing response code with readable text, and treats only code 0 as success.
 */
package com.evvivan.u3d.plugins.google.iab;

class IabResult {
    String message;
    int responseCode;

    public IabResult(int response, String message) {
    	responseCode = response;
        // A null or whitespace-only message is replaced by IabHelper's description of the code;
        // otherwise that description is appended, so "Oops" with code 1 becomes "Oops (response: "
        // plus the description plus ")".
        if(message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        boolean resultSuccess = false;
        if (responseCode == 0)
        {
        	resultSuccess = true;
        }
        return resultSuccess;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
