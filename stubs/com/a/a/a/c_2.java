// Stand-in for the Azure Mobile Services client's ApiJsonOperationCallback (obfuscated com.a.a.a.c_2): custom API result.
package com.a.a.a;

import com.google.gson.JsonElement;

public interface c_2 {
    void onCompleted(JsonElement result, Exception exception, ar response);
}
