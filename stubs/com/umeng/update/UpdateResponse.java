/*
 * Stand-in for the UMeng update SDK's update description (not served by any registry). The
 * stand-in never finds an update, so none is ever filled in.
 */
package com.umeng.update;

public class UpdateResponse {
}
