package com.sydemex.petrometer.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keys of cached files (the name in a blob URL or a user id) and checks of what a user types in.
 */
public final class CacheKeys {
    private CacheKeys() {}

    /** The name in a blob URL or in a user id: after the last '/' or ':', without the query. */
    public static String extractKey(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        String key = query >= 0 ? url.substring(0, query) : url;
        key = key.substring(key.lastIndexOf('/') + 1);
        return key.substring(key.lastIndexOf(':') + 1);
    }

    /** The name of the file a blob URL is kept in. */
    public static String getFileName(String url) {
        return extractKey(url);
    }

    /** The name of the file a downloaded URL is cached in. */
    public static String fromUrl(String url) {
        return extractKey(url);
    }

    /** The file name in an {@code <img src="name"} tag. */
    public static String imageNameFromTag(String tag) {
        Matcher m = Pattern.compile("src=\"([^\"]*)\"").matcher(tag);
        // Without a src attribute, the tag is returned unchanged.
        return m.find() ? m.group(1) : tag;
    }

    /** A Chinese licence plate: province, letter, 5 or 6 letters/digits (e.g. 京A12345). */
    public static boolean isValidPlate(String plate) {
        // Upper-casing first lets lowercase letters pass. The first character must be a CJK
        // ideograph, so the whole plate is 8 or 9 characters.
        return plate != null && plate.toUpperCase().matches("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}$");
    }

    public static boolean isValidNickname(String name) {
        // Java's \w matches ASCII letters, digits and '_' only. Together with the ideographs, 2 to
        // 16 characters are allowed.
        return name != null && name.matches("^[\\w\\u4e00-\\u9fa5]{2,16}$");
    }

    public static boolean isValidPhone(String phone) {
        // Accepts 11 digits starting with 1.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    public static boolean isValidEmail(String email) {
        // Only checks for one '@', a dot after it and no whitespace.
        return email != null && email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    }

    /** 6 to 20 characters without spaces. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("^\\S{6,20}$");
    }
}
