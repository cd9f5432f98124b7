// Stand-in for the TV SDK (com.lge.lms.*), which no registry serves: why a connection failed.
package com.lge.lms.common;

public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult[" + mErrorCode + "]";
    }
}
