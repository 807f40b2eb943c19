/*
 * Rewrites stored image URLs from their source hosts to image-processing hosts and appends style
 * suffixes for size, crop and watermark options. transferURL and transferWatermarkUrl both find
 * the first source host contained in the URL and swap it for its paired host from the static map.
 * getDestUrl chooses a preset style by TYPE and delegates to transferURL. A URL on no known host
 * passes through unchanged.
 */
package com.ralvador.photogenic.oss;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OSSURL {

    public static enum TYPE {COVER, AVATAR}

    /**
     * Keys are source host prefixes, values the hosts that replace them. If a URL contains more
     * than one key, HashMap iteration order decides which one is used.
     */
    private static HashMap<String, String> urlMap = new HashMap<>();
    public static String WATERMARK = "ShuiYin/watermark.png@";

    static {
        // source host -> image service host
        urlMap.put("http://rsc.pichost-cn.example/", "http://img.pichost-cn.example/");
        urlMap.put("http://file.pichost.example/", "http://cdn.pichost.example/");
        urlMap.put("http://filesh.pichost.example/", "http://img.pichost.example/");
    }

    /**
     * A null url returns an empty string. A url on a known host comes back with its host swapped
     * and the style appended. A url on an unknown host is returned as given, without the style.
     */
    public static String transferURL(String url, String style) {
        if (url == null)
            return "";
        String transferedURL = null;
        for (String s : urlMap.keySet()) {
            if (url.contains(s)) {
                transferedURL = url.replace(s, urlMap.get(s));
                break;
            }
        }
        // A null style appends nothing.
        if (style == null)
            style = "";
        // After a successful replacement, this scan always finds the paired host in the new text.
        // It therefore only decides whether the style is appended.
        if (transferedURL != null)
            for (String g : urlMap.values()) {
                if (transferedURL.contains(g)) {
                    transferedURL = transferedURL + style;
                    break;
                }
            }
        if (transferedURL != null)
            url = transferedURL;
        return url;
    }

    public static String transferWatermarkUrl(String url, Map<String, String> paramMap, boolean bUsedOld) {
        // url and paramMap must be non-null. A url with no known host is returned unchanged, as
        // transferURL does.
        StringBuffer sbUrl = new StringBuffer();
        for (String s : urlMap.keySet()) {
            if (url.contains(s)) {
                sbUrl.append(url.replace(s, urlMap.get(s)));
                break;
            }
        }
        // An empty buffer means no source host matched, so no watermark parameters are added.
        if (sbUrl.length() == 0)
            return url;
        // The two watermark styles differ only in the resize part before the '|'; the watermark
        // parameters after it are the same.
        if (bUsedOld) {
            sbUrl.append(Style.STYLE_WATERMARK_QUOTE_OLD);
        } else {
            sbUrl.append(Style.STYLE_WATERMARK_QUOTE);
        }

        Set<String> keys = paramMap.keySet();
        for (String key : keys) {
            String value = paramMap.get(key);
            // Values for object and text are Base64-encoded in URL-safe form. Other values are
            // appended raw, each as &key=value after the style.
            if (key.equals("object") || key.equals("text")) {
                value = Base64.encodeToString(paramMap.get(key).getBytes(), Base64.URL_SAFE);
            }
            sbUrl.append("&" + key + "=" + value);
        }
        // URL_SAFE without NO_WRAP makes Android's Base64 add line breaks and a trailing newline,
        // so newlines are stripped from the whole result.
        return sbUrl.toString().replace("\n", "");
    }

    /**
     * COVER and AVATAR go through transferURL with the cover and portrait thumbnail styles. That
     * call also turns a null source into an empty string.
     */
    public static String getDestUrl(String sourceUrl, TYPE type) {
        String outUrl = null;
        switch (type) {
            case COVER:
                outUrl = OSSURL.transferURL(sourceUrl, OSSURL.Style.STYLE_PHOTO_THUMBNAIL_COVER);
                break;
            case AVATAR:
                outUrl = OSSURL.transferURL(sourceUrl, OSSURL.Style.STYLE_PORTRAIT_THUMBNAIL_100X100);
                break;
            default: {
                outUrl = sourceUrl;
            }
            break;
        }
        return outUrl;
    }


    /**
     * Style strings appended after a rewritten url. The watermark styles carry parameters after a
     * '|' or '#'.
     */
    public interface Style {
        String INFO = "@info";

        String STYLE_NONE = "";
        String STYLE_PHOTO_THUMBNAIL_100X100 = "@100w_100h_1e_1c_90q_1o_0l_1pr_1wh.jpg";
        String STYLE_PHOTO_THUMBNAIL_200X200 = "@200w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg";
        String STYLE_PHOTO_THUMBNAIL_COVER = "@720w_720h_1o.jpg";
        String STYLE_PHOTO_THUMBNAIL_OLD_COVER = "@720w_720h_1e_1c_0l_1pr_1_1o.jpg";
        String STYLE_PHOTO_THUMBNAIL_450X300 = "@450w_300h_1c_1e_90q_0l_1pr_1wh.jpg";
        String STYLE_PHOTO_THUMBNAIL_450X250 = "@450w_250h_1e_1c_90q_0l_1pr_1wh.jpg";
        String STYLE_PHOTO_THUMBNAIL_400X200 = "@400w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg";
        String STYLE_PHOTO_THUMBNAIL_200X400 = "@200w_400h_1c_1e_90q_1o_0l_1pr_1wh.jpg";
        String STYLE_PHOTO_THUMBNAIL_400X400 = "@400w_400h_1e_1c_90q_1o_0l_1pr_1wh.jpg";
        String STYLE_PORTRAIT_THUMBNAIL_100X100 = "@200h_200w_0e_1o_100-1ci.png";
        String STYLE_WATERMARK_QUOTE = "@800h_800w_1o|watermark=3&interval=12&align=1&color=I0ZGRkZGRg&type=ZmFuZ3poZW5naGVpdGk&t=100&p=7&s=30&x=20&y=15&size=24&object=U2h1aVlpbi93YXRlcm1hcmsucG5nQDgwcA";
        String STYLE_WATERMARK_QUOTE_OLD = "@800w_800h_1e_1c_1o_0l_1pr_1|watermark=3&interval=12&align=1&color=I0ZGRkZGRg&type=ZmFuZ3poZW5naGVpdGk&t=100&p=7&s=30&x=20&y=15&size=24&object=U2h1aVlpbi93YXRlcm1hcmsucG5nQDgwcA";
        String STYLE_FIT_CENTER_600_600_WATER = "@600w_600h_90q.jpg#watermark=1&&object=U2h1aVlpbi9zaHVpeWluLnBuZ0A1cF8xMGJfMGQ&t=93&p=7&x=10&y=0";
        String STYLE_FIT_CENTER_600_600 = "@600w_600h_90q.jpg";
        String STYLE_FIT_CENTER_1000_1000 = "@1000w_1000h_90q.jpg";
        String STYLE_FIX_WIDTH_300 = "@300_90q.jpg";
        String STYLE_FIX_WIDTH_1080 = "@1080w_90q_1o.jpg";
    }
}
