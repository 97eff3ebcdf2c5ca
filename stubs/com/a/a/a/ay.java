// Stand-in for the Azure Mobile Services client's TableOperationCallback (obfuscated com.a.a.a.ay): insert/update result.
package com.a.a.a;

public interface ay<E> {
    void onCompleted(E entity, Exception exception, ar response);
}
