// Stand-in for the Azure Mobile Services client's ServiceFilterResponse: the answer to a call.
package com.microsoft.windowsazure.mobileservices;

public class ServiceFilterResponse {
}
