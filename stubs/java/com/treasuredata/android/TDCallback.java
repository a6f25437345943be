// Stand-in for the TreasureData Android SDK's event callback (an analytics service the app reports
// to, which is not rebuilt here).
package com.treasuredata.android;

public interface TDCallback {

    void onSuccess();

    void onError(String errorCode, Exception e);
}
