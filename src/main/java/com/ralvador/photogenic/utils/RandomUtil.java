/*
 * Singleton that builds random strings from a character set, defaulting to the uppercase letters A
 * to Z, and produces UUIDs with the dashes removed.
 */
package com.ralvador.photogenic.utils;

import java.util.UUID;

/**
 * A helper class to generate random strings
 */
public class RandomUtil {
    public final char[] DEFAULT_CODES = new char[26];
    public char[] codes;

    public static RandomUtil instance = new RandomUtil();

    private RandomUtil(){
        for(int i = 0; i < 26; i ++){
            // 65 is 'A' in ASCII, so the default set runs from A to Z.
            DEFAULT_CODES[i] = (char)(i + 65);
        }
        codes = DEFAULT_CODES;
    }

    public static RandomUtil getInstance(){
        return instance;
    }

    public String random(char[] codes, int digit){
        // A null or empty set falls back to the default letters.
        if(codes == null || codes.length == 0){
            codes = DEFAULT_CODES;
        }
        int codeLen = codes.length;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < digit; i ++) {
            // Math.random() * 10000 is truncated to 0–9999 and reduced modulo the set length; with
            // 26 letters, 9999 % 26 = 15 picks 'P'. A digit of zero or less gives an empty string.
            sb.append(codes[(int) (Math.random() * 10000) % codeLen]);
        }

        return sb.toString();
    }

    public static String getUUID(){
        // The 36-character UUID text minus its 4 dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
