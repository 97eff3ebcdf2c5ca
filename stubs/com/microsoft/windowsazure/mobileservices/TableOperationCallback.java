// Stand-in for the Azure Mobile Services client's TableOperationCallback: insert/update result.
package com.microsoft.windowsazure.mobileservices;


public interface TableOperationCallback<E> {
    void onCompleted(E entity, Exception exception, ServiceFilterResponse response);
}
