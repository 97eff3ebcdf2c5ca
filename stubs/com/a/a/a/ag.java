// Stand-in for the Azure Mobile Services client's QueryOrder (obfuscated com.a.a.a.ag).
package com.a.a.a;

public enum ag { Ascending, Descending }
