// Stand-in for the Azure Mobile Services client's ServiceFilterResponse (obfuscated com.a.a.a.ar): the answer to a call.
package com.a.a.a;

public class ar {
}
