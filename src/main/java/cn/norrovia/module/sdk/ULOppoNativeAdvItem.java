/*
 * Wraps one Oppo NativeAd to fit the provider's item interface. The listener is set when the item
 * is built, and loadAd starts the request.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.core.ULLog;
import cn.norrovia.core.myinterface.ULINativeAdvItem;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;

import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;

import java.util.List;

/**
 * Loads one Oppo native ad and answers with its INativeAdData.
 */
public class ULOppoNativeAdvItem implements ULINativeAdvItem {
    private final static String TAG = "ULOppoNativeAdvItem";
    private final NativeAd mNativeAd;

    public ULOppoNativeAdvItem(Activity activity, String posId, final ULINativeAdvItemCallback advItemCallback) {
        mNativeAd = new NativeAd(activity, posId, new INativeAdListener() {
            @Override
            public void onAdSuccess(List<INativeAdData> adDataList) {
                // Only the first ad in the list is used; a null or empty list counts as a failure
                // with the message "no ad".
                if (adDataList != null && adDataList.size() > 0) {
                    advItemCallback.onAdvItemLoaded(adDataList.get(0));
                } else {
                    advItemCallback.onAdvItemFailed("no ad");
                }
            }

            @Override
            public void onAdFailed(String msg) {
                ULLog.e(TAG, "onAdFailed: " + msg);
                // The SDK's message is logged and then handed on as the error.
                advItemCallback.onAdvItemFailed(msg);
            }
        });
    }

    @Override
    public void loadAd() {
        mNativeAd.loadAd();
    }
}
