/*
 * Gson fills the private fields from the reply JSON; a missing errorCode reads as 0, which counts
 * as failure.
 */
package com.taltevo.rest;

/**
 * The server's reply: errorCode 200 is success, any other code comes with its description.
 */
public class RestResponseBase {
    private int errorCode;
    private String errorDescription;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
