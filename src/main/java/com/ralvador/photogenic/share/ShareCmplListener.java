/*
 * Single callback that receives the share platform, a status code and the socialize entity when a
 * share completes.
 */
package com.ralvador.photogenic.share;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public interface ShareCmplListener {
	public void onComplete(SHARE_MEDIA platform, int stCode,SocializeEntity entity);
}
