/*
 * Callback pair receiving either a resolved MapLocation or an error message.
 */
package com.ralvador.photogenic.location;

public interface MapLocationListener {
    void locationSuccess(MapLocation mapLocation);
    void locationFailure(String errorInfo);
}
