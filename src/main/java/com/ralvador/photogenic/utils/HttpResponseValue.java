package com.ralvador.photogenic.utils;

import android.content.Context;

/**
 * The app's name for the library client; all of getHttp and postHttp comes from
 * com.example.tdrjsdk.util.HttpResponseValue.
 */
public class HttpResponseValue extends com.example.tdrjsdk.util.HttpResponseValue {

    public HttpResponseValue(Context context) {
        super(context);
    }
}
