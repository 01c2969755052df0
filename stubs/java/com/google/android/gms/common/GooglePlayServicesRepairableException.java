// Stand-in for Google Play services (play-services-basement), which no registry serves as a jar:
// the "Play services need an update or repair" exception callers catch. This host never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    private static final long serialVersionUID = 1L;
}
