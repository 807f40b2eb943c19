/*
 * Receives the platform and user-info map after login, or notice of cancellation.
 */
package com.ralvador.photogenic.oAuthLogin;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface OAuthLoginListener {

    public void onComplete(SHARE_MEDIA share_media, Map<String, String> map);

    public void onCancel();

}
