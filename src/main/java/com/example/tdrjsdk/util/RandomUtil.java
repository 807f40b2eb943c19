/*
 * Builds random strings by drawing characters from a code table, which defaults to digits, then
 * lowercase, then uppercase letters. It also makes UUID strings without hyphens. One shared
 * instance is built eagerly and holds the default table, which codes refers to as the same array.
 */
package com.example.tdrjsdk.util;

import java.util.UUID;

public class RandomUtil {
    public static RandomUtil instance=new RandomUtil();

    public static RandomUtil getInstance() {
        return instance;
    }

    public final char[] DEFAULT_CODES = new char[10 + 26 + 26];
    private RandomUtil(){

        for (int i = 0; i < 10; i++) {
            DEFAULT_CODES[i] = (char) ('0' + i);
        }

        for (int i = 10; i < 10 + 26; i++) {
            DEFAULT_CODES[i] = (char) ('a' + i - 10);
        }

        for (int i = 10 + 26; i < 10 + 26 + 26; i++) {
            DEFAULT_CODES[i] = (char) ('A' + i - (10 + 26));
        }

    }


    public char[] codes=DEFAULT_CODES;

    public String random(char[] code,int count){
        // A null or empty table falls back to the 62-character default. A count of zero or less
        // gives an empty string.
        if (code==null||code.length==0) {
            code=DEFAULT_CODES;
        }
        int codeLen=code.length;
        StringBuilder sb=new StringBuilder();

        for (int i = 0; i < count; i++) {
            // r lies in 0..9999 and is folded into the table by remainder. For example, r = 4567
            // with the default table gives index 41, which is 'F'.
            int r= (int) (Math.random()*10000);
            int index= r%codeLen;
            sb.append(code[index]);
        }
        return sb.toString();

    }


    public static String getUUID(){

        // Gives the 32 hex digits of a random UUID.
        return UUID.randomUUID().toString().replace("-", "");

    }


}
