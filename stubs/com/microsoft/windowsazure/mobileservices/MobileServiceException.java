// Stand-in for the Azure Mobile Services client's MobileServiceException.
package com.microsoft.windowsazure.mobileservices;

public class MobileServiceException extends Exception {
    public MobileServiceException(String message) { super(message); }

    public MobileServiceException(String message, Throwable cause) { super(message, cause); }
}
