// Stand-in for Google Play services (play-services-basement), which no registry serves as a jar:
// thrown when Play services are missing. errorCode is the ConnectionResult code (1 = SERVICE_MISSING).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
