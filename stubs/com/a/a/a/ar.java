// Stand-in for the Azure Mobile Services client's ServiceFilterResponse (obfuscated com.a.a.a.ar): the HTTP status of a call.
package com.a.a.a;

public class ar {
    final int status;

    ar(int status) { this.status = status; }
}
