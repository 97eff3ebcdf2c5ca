// Stand-in for the Azure Mobile Services client's ApiJsonOperationCallback: custom API result.
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.JsonElement;

public interface ApiJsonOperationCallback {
    void onCompleted(JsonElement result, Exception exception, ServiceFilterResponse response);
}
