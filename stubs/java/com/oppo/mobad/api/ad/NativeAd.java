/*
 * Stand-in for Oppo's ad SDK, which cannot be had here: an ad service, not rebuilt. Only the members
 * that Back end calls; README.md names it.
 */
package com.oppo.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;

import java.util.Collections;
import java.util.List;

/**
 * A load answers later on the main looper: an empty posId fails, any other gets one ad made from
 * the posId (title = posId, empty desc, one icon and one image file). Shows and clicks are logged
 * under the tag "NativeAd".
 */
public class NativeAd {
    private static final String TAG = "NativeAd";
    private final String posId;
    private final INativeAdListener listener;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onAdFailed("no ad for an empty posId");
                } else {
                    listener.onAdSuccess(Collections.<INativeAdData>singletonList(new AdData(posId)));
                }
            }
        });
    }

    private static class AdFile implements INativeAdFile {
        private final String url;

        AdFile(String url) {
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }
    }

    private static class AdData implements INativeAdData {
        private final String posId;

        AdData(String posId) {
            this.posId = posId;
        }

        @Override
        public String getTitle() {
            return posId;
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return Collections.<INativeAdFile>singletonList(new AdFile("file:///oppo/" + posId + "/icon.png"));
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return Collections.<INativeAdFile>singletonList(new AdFile("file:///oppo/" + posId + "/img.png"));
        }

        @Override
        public void onAdShow(View view) {
            Log.i(TAG, "onAdShow " + posId);
        }

        @Override
        public void onAdClick(View view) {
            Log.i(TAG, "onAdClick " + posId);
        }
    }
}
