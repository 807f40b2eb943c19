package com.ralvador.photogenic.utils;

/**
 * dip2px and getScreenWidth come from the library copy.
 */
public class DensityUtil extends com.example.tdrjsdk.util.DensityUtil {
}
