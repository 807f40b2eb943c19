/* Stand-in for the app's backend (the real service can't be had): generated placeholder PNGs and the
 * simple HTML pages (articles, find pages, system messages, ads and poster templates). */
package backend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

class Pages {

    private final Store st;
    private final Map<String, byte[]> pngs = new HashMap<String, byte[]>();

    Pages(Store store) {
        st = store;
    }

    /** A small PNG whose colours come from the name, square for avatars, 4:3 otherwise. */
    synchronized byte[] png(String name) {
        byte[] data = pngs.get(name);
        if (data != null) return data;
        System.setProperty("java.awt.headless", "true");
        boolean square = name.startsWith("avatar") || name.startsWith("photographer");
        BufferedImage image = new BufferedImage(square ? 200 : 400, square ? 200 : 300, BufferedImage.TYPE_INT_RGB);
        float hue = (name.hashCode() & 0xffff) / 65536f;
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.95f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.75f));
        g.fillOval(image.getWidth() / 4, image.getHeight() / 4, image.getWidth() / 2, image.getHeight() / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data = out.toByteArray();
        pngs.put(name, data);
        return data;
    }

    /** The page of that name, or null. The caller holds the store's lock. */
    String html(String name) {
        if (name.startsWith("article-")) {
            Store.Article a = st.article(name.substring(8));
            return a == null ? null : article(a);
        }
        if (name.startsWith("tmpl")) return template(name);
        String[] page = st.pages.get(name);
        return page == null ? null : head(page[0]) + "<h2>" + esc(page[0]) + "</h2><p>" + page[1] + "</p></body></html>";
    }

    private static String head(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}img{max-width:100%}"
                + ".c{border-top:1px solid #eee;padding:6px 0}.c img{width:32px;height:32px;border-radius:16px}</style></head><body>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** The article with its comments; the app calls getUserID(s) and addCommentBefore(...), and the page calls android.notifyAndroid(type,id). */
    private String article(Store.Article a) {
        Store.Merchant s = st.merchants.get(a.merchantId);
        StringBuilder sb = new StringBuilder(head(a.title));
        sb.append("<h2>").append(esc(a.title)).append("</h2><img src=\"").append(esc(a.frontCoverUrl)).append("\"><p>")
                .append(esc(a.body)).append("</p>");
        if (s != null) sb.append("<p><a href=\"#\" onclick=\"tell(1,'").append(s.id).append("')\">").append(esc(s.name)).append("</a></p>");
        sb.append("<div id=\"comments\">");
        for (int k = a.comments.size() - 1; k >= 0; k--) {
            Store.Reply c = a.comments.get(k);
            Store.User from = st.user(c.fromUserId);
            Store.User to = st.user(c.toUserId);
            sb.append("<div class=\"c\"><img src=\"").append(esc(from.imageUrl)).append("\"> <a href=\"#\" onclick=\"tell(2,'")
                    .append(from.id).append("')\">").append(esc(from.nickName)).append("</a> ").append(esc(c.createTime));
            if (to != null) sb.append(" 回复 ").append(esc(to.nickName));
            sb.append("<p>").append(esc(c.content)).append(" <a href=\"#\" onclick=\"tell(3,'").append(from.id).append("')\">回复</a></p></div>");
        }
        sb.append("</div><script>\n"
                + "var userKey='';\n"
                + "function getUserID(s){userKey=s;}\n"
                + "function tell(type,id){if(window.android){android.notifyAndroid(type,id);}return false;}\n"
                + "function esc(s){var d=document.createElement('div');d.textContent=s||'';return d.innerHTML;}\n"
                + "function addCommentBefore(avatar,nick,time,content,fromId,toId,toNick){\n"
                + " var d=document.createElement('div');d.className='c';\n"
                + " d.innerHTML='<img src=\"'+esc(avatar)+'\"> '+esc(nick)+' '+esc(time)+(toNick?' \\u56de\\u590d '+esc(toNick):'')+'<p>'+esc(content)+'</p>';\n"
                + " var list=document.getElementById('comments');list.insertBefore(d,list.firstChild);}\n"
                + "</script></body></html>");
        return sb.toString();
    }

    /** A poster template: the app sets #content_pic's src through $(...).attr and removes .handle through $(...).remove(). */
    private String template(String name) {
        return head("模板") + "<script>\n"
                + "function $(sel){var els=document.querySelectorAll(sel);return {\n"
                + " attr:function(k,v){for(var i=0;i<els.length;i++){els[i].setAttribute(k,v);}return this;},\n"
                + " remove:function(){for(var i=0;i<els.length;i++){els[i].parentNode.removeChild(els[i]);}return this;}};}\n"
                + "</script><div style=\"background:url('" + st.img + name + "_bg.png');background-size:cover;padding:24px;text-align:center\">"
                + "<img id=\"content_pic\" src=\"" + st.img + "content_placeholder.png\" style=\"width:80%\">"
                + "<p>上镜 · 分享你的生活</p><div class=\"handle\" style=\"border:1px dashed #999;padding:6px\">点击更换照片</div></div></body></html>";
    }
}
