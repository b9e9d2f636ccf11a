/*
 * Stand-in for Oppo's ad SDK, which cannot be had here: an ad service, not rebuilt. Only the members
 * that Back end calls; README.md names it.
 */
package com.oppo.mobad.api.listener;

import com.oppo.mobad.api.params.INativeAdData;

import java.util.List;

public interface INativeAdListener {
    void onAdSuccess(List<INativeAdData> adDataList);

    void onAdFailed(String msg);
}
