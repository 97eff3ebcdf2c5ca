// Stand-in for the Azure Mobile Services client's QueryOrder.
package com.microsoft.windowsazure.mobileservices;

public enum QueryOrder { Ascending, Descending }
