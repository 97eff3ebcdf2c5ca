// Stand-in for the Azure Mobile Services client's TableQueryCallback (obfuscated com.a.a.a.az): query result.
package com.a.a.a;

import java.util.List;

public interface az<E> {
    void onCompleted(List<E> result, int count, Exception exception, ar response);
}
