// Stand-in for the HN union ad SDK's listener for the custom data that HNCUnionSDK requests.
package com.hn.union.ad.sdk.platform;

public interface IHNCustomListener {

    void onSuccess(String response);

    void onFail(String errCode);
}
