// Stand-in for the Azure Mobile Services client's QueryOperations: val(value), a constant to compare a field with.
package com.microsoft.windowsazure.mobileservices;


public final class QueryOperations {
    /** a constant value to compare a field with (boolean, number, string or Date) */
    public static MobileServiceQuery<?> val(Object value) {
        MobileServiceQuery<?> q = new MobileServiceQuery<>();
        q.value = value;
        return q;
    }
}
