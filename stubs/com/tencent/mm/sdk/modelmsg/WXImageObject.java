// Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg.WXImageObject): a shared picture.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    /**
     * The bitmap is dropped here, while the WeChat SDK stores its image bytes.
     */
    public WXImageObject(Bitmap bitmap) {
    }
}
