// Stand-in for the Azure Mobile Services client's QueryOperations (obfuscated com.a.a.a.z): z.a(value) = val(value).
package com.a.a.a;

public final class z {
    /** a constant value to compare a field with (boolean, number, string or Date) */
    public static y<?> val(Object value) {
        y<?> q = new y<>();
        q.value = value;
        return q;
    }
}
