/*
 * Declares two yes/no checks for whether a view can currently be pulled down and up.
 */
package com.example.tdrjsdk.view;

public interface Pullable {
 
    boolean canPullDown();
 
    boolean canPullUp();
}
