/*
 * Stand-in for the UMeng update SDK's update description (not served by any registry): the name
 * of the newer version that the server stand-in offers.
 */
package com.umeng.update;

public class UpdateResponse {

    public final String version;

    public UpdateResponse(String version) {
        this.version = version;
    }
}
