// Stand-in for the Azure Mobile Services client's MobileServiceException (obfuscated com.a.a.a.t).
package com.a.a.a;

public class t extends Exception {
    public t(String message) { super(message); }

    public t(String message, Throwable cause) { super(message, cause); }
}
