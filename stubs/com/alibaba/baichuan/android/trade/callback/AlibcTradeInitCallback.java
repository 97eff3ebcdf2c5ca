// Stand-in for Alibaba Baichuan's AlibcTradeInitCallback (com.alibaba.baichuan.android.trade.callback): told how
// the SDK's start went.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
