/*
 * Card data for one user, held in mutable public fields with no methods. Counts such as friendNum
 * are strings: photoNum starts as "0" and the others as "".
 */
package com.ralvador.photogenic.info;

import java.util.ArrayList;

/**
 * 个人名片
 */

public class PersonalCardInfo {
    public boolean isFollowed = false;
    public String userId = "";
    public String avatar = "";
    public Integer sex = 1;
    public String nickName = "";
    public String remarkName = "";
    public String friendNum = "";
    public String photoNum = "0";
    public String praisedNum = "";
    public ArrayList<String> photoList = new ArrayList<>();
}
