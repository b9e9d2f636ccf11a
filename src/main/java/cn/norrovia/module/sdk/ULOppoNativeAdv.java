/*
 * Shows OPPO native ads for splash, interstitial, banner and embedded slots, in answer to events
 * that initModuleAdv registers. Each show request is posted to the main thread and fetched through
 * a ULNativeAdvItemCacher, whose provider builds ULOppoNativeAdvItem objects. A splash result is
 * drawn as a full-screen view on the splash activity; other results go back to the caller as JSON
 * with url, title and desc, and a detached view records exposure and clicks. Requests, successes,
 * failures and clicks are reported through ULAccountTask or the eventULAccountTask event, and
 * failures pass to showNextAdv. The splash path adds a 3-second timeout that races the cacher
 * callbacks through stopTimer, a 5-second countdown, and a two-step flag shared with the splash
 * lifecycle that decides when the splash is removed.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.ULNativeAdvItemCacher;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.core.myinterface.ULINativeAdvItem;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;
import cn.norrovia.core.myinterface.ULINativeAdvItemProvider;
import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ULISplashLifeCycle so the splash activity's resume and pause calls can drive
 * mSplashCanJump together with the countdown and dismiss paths.
 */
public class ULOppoNativeAdv extends ULModuleBaseAdv implements ULISplashLifeCycle {
    private final static String TAG = "ULOppoNativeAdv";

    /**
     * Used whenever the ad's title is null or empty: in the splash view, in the JSON result and in
     * the six-character title field of reports.
     */
    private final static String DEFAULT_TITLE = "广告";
    /**
     * Used in place of a null or empty ad description, both in the splash view and in the JSON
     * result.
     */
    private final static String DEFAULT_DESC = "哇!这个实在太棒啦!";
    /**
     * Built in initModuleAdv. Every request goes through getAdvItem, and click handling takes the
     * shown item back with pollUsingItem, keyed by the ad's group id.
     */
    private ULNativeAdvItemCacher nativeAdvItemCacher = null;
    /**
     * Two-step gate read by calcCanJump. The splash is removed only when calcCanJump runs while
     * this is already true. Resume sets it, and pause clears it.
     */
    private boolean mSplashCanJump = false;
    /**
     * Splash countdown in seconds. It is set to 5 each time a splash ad is shown, so a later splash
     * starts from 5 again, also after a skip or click.
     */
    private int countdownSeconds = 5;
    /**
     * Countdown label of the most recently shown splash view, set in onSplashAdvShow and rewritten
     * by each countdown tick.
     */
    private TextView textView;
    /**
     * Detached layout passed to onAdShow at exposure, then to onAdClick when a click event
     * arrives. Each exposure replaces it, so a click always uses the latest one.
     */
    private RelativeLayout nativeAdvExposureView = null;
    /**
     * Maps advId to the tag from its request, so showNativeAdvClick can report the same tag. A
     * later request with the same advId overwrites the entry.
     */
    private HashMap<String, String> tagMap = new HashMap<>();

    /**
     * Non-null only while a splash timeout is pending. startSplashRequestTimer sets it and
     * stopTimer clears it, which makes it the flag the timeout race depends on.
     */
    private Timer splashRequestTimer;
    private TimerTask timerTask;

    /**
     * Registers the event handlers, initialises the OPPO SDK, then builds the cacher from the
     * parameter list in the "o_sdk_adv_oppo_native_parameter_list" config and the
     * "s_sdk_common_base_adv_info" object.
     */
    @Override
    public void initModuleAdv() {
        addListener();
        ULOppoAdv.initOppoAdv();
        JsonObject oppo_adv_all_parameter_object = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_list", null);
        JsonObject base_info_object = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_common_base_adv_info", null);
        // advItemCacher管理类
        ULINativeAdvItemProvider advItemProvider = new ULINativeAdvItemProvider() {
            @Override
            public ULINativeAdvItem getItem(Activity activity, String advId, ULINativeAdvItemCallback advItemCallback) {
                // Each call builds a new item from the activity, advId and callback that the
                // cacher passes in.
                return new ULOppoNativeAdvItem(activity, advId, advItemCallback);
            }
        };
        nativeAdvItemCacher = new ULNativeAdvItemCacher(base_info_object, oppo_adv_all_parameter_object, advItemProvider);
        // Resets the splash countdown start value, the same way onSplashAdvShow does before each
        // countdown.
        countdownSeconds = 5;
    }

    private void addListener() {
        // The four show events are registered with priority -1 and stop propagation at once, so no
        // later listener handles the same show request.
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeSplashAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showSplashAdv((JsonValue) event.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeInterAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showInterstitialAdv((JsonValue) event.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeBannerAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showBannerAdv((JsonValue) event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeEmbeddedAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showEmbeddedAdv((JsonValue) event.data);
            }
        });

        // The close and click events do not stop propagation, so other listeners of these paths
        // still receive them.
        ULEventDispatcher.getInstance().addEventListener("/c/closeNativeAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                showNativeAdvClose((JsonValue) event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("/c/clickNativeAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                showNativeAdvClick((JsonValue) event.data);
            }
        });
    }

    /**
     * 禁用本模块不支持的广告类型
     */
    @Override
    public void onConstructorAdv() {
        // Video, url, icon and gift are disabled. Their show methods in this class are empty.
        this.setDisableAdvPriority(ULModuleBaseAdv.advType.typeVideo, ULModuleBaseAdv.advType.typeUrl, ULModuleBaseAdv.advType.typeIcon, ULModuleBaseAdv.advType.typeGift);
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonAPI(String s) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject js) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String s) {
        return null;
    }

    @Override
    public void onShowFailed(advType type) {

    }

    @Override
    public void onShowSuccess(advType type) {

    }

    @Override
    public void onShowCancel(advType type) {

    }

    @Override
    public void showVideoAdv(JsonValue jsonValue) {

    }

    @Override
    public void showBannerAdv(JsonValue jsonValue) {
        // Banner, interstitial and embedded all go through onNativeAdvShow and differ only in the
        // advType passed. The event data must be a JSON object, or asObject throws.
        onNativeAdvShow(advType.typeBanner, jsonValue.asObject());
    }

    @Override
    public void showInterstitialAdv(JsonValue jsonValue) {
        onNativeAdvShow(advType.typeInterstitial, jsonValue.asObject());
    }

    @Override
    public void showUrlAdv(JsonValue jsonValue) {

    }

    @Override
    public void showIconAdv(JsonValue jsonValue) {

    }

    @Override
    public void showGiftAdv(JsonValue jsonValue) {

    }

    @Override
    public void showEmbeddedAdv(JsonValue jsonValue) {
        onNativeAdvShow(advType.typeEmbedded, jsonValue.asObject());
    }

    @Override
    public void closeAdv(JsonValue jsonValue) {

    }

    @Override
    public void onSplashActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void showSplashAdv(JsonValue jsonValue) {
        final JsonObject jsonObject = jsonValue.asObject();
        // The whole request runs on the main thread, where the splash views are later added and
        // the countdown label is updated.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String advId = jsonObject.get("advId").asString();
                final String advGroupId = getBaseAdvInfoGroupIdById(advId);
                final String advTag = ULTool.GetJsonVal(jsonObject, "tag", "");
                // Reports the request before the timeout starts and before the cacher is asked, so
                // each later success, failure or timeout report follows a request report.
                ULAccountTask.postData(
                        new String[]{String.valueOf(3), TAG, "splash", "branchAdvRequest", "", advGroupId, advId, advTag, ""}
                );

                //启动定时器
                startSplashRequestTimer(jsonObject);

                // The splash path gives the cacher the splash activity. onNativeAdvShow gives it
                // the game activity. Each path sets the activity right before its own getAdvItem
                // call.
                nativeAdvItemCacher.setActivity(ULSplashActivity.splashActivity);
                nativeAdvItemCacher.getAdvItem(advGroupId, jsonObject, new ULNativeAdvItemCacher.CacheCallback() {
                    @Override
                    public void onGetAdItem(JsonObject advIdObject, Object advItemCallbackObj) {
                        ULLog.e(TAG, "onGetAdItem");
                        // The callback acts only while the timeout is still pending. After the
                        // timeout fires, stopTimer finds no timer and returns false, so a late
                        // result is dropped and the next ad is not requested twice.
                        if(stopTimer()) {
                            ULLog.d(TAG, "定时任务内有回调，取消定时");
                            onSplashAdvShow(advIdObject, (INativeAdData) advItemCallbackObj);
                        }
                    }

                    @Override
                    public void onGetAdItemFailed(JsonObject advIdObject, Object advItemCallbackObj, Object errorObj) {
                        // An error object's toString becomes the reported message. A null error
                        // gives an empty message.
                        String message = "";
                        if (errorObj != null) {
                            message = errorObj.toString();
                        }
                        if(stopTimer()) {
                            ULLog.d(TAG, "定时任务内有回调，取消定时");
                            // isStopDispatch defaults to false when the request has no such field
                            // and is passed unchanged to showNextAdv.
                            boolean isStopDispatch = ULTool.GetJsonValBoolean(jsonObject, "isStopDispatch", false);
                            showNextAdv(advType.typeSplash, jsonObject, isStopDispatch);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", message);
                            ULAccountTask.postData(new String[]{String.valueOf(3), TAG, "splash", "failed", message, advGroupId, advId, advTag, ""});
                        }
                    }
                });
            }
        });
    }

    /**
     * 启动一个定时，3s钟拉不到广告，当作网络请求超时，直接进入sdk去加载下一个广告
     */
    private void startSplashRequestTimer(final JsonObject jsonObject) {
        ULLog.i(TAG, "startSplashRequestTimer: 启动一个定时");
        // Starts the timeout that races the cacher callbacks. Whichever side calls stopTimer first
        // handles the outcome.
        splashRequestTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ULLog.i(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                // Runs on the Timer's own thread, not the main thread. If a cacher callback
                // already cancelled the timeout, stopTimer returns false and nothing is done here.
                if (!stopTimer()) {
                    return;
                }
                boolean isStopDispatch = ULTool.GetJsonValBoolean(jsonObject, "isStopDispatch", false);
                showNextAdv(advType.typeSplash, jsonObject, isStopDispatch);
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", "request time is too lang");
                final String advId = jsonObject.get("advId").asString();
                final String advGroupId = getBaseAdvInfoGroupIdById(advId);
                final String advTag = ULTool.GetJsonVal(jsonObject, "tag", "");
                ULAccountTask.postData(new String[]{String.valueOf(3), TAG, "splash", "failed", "request time is too lang", advGroupId, advId, advTag, ""});

            }
        };
        // The task starts after 3000 ms with a 1 ms period. Its first run calls stopTimer, which
        // cancels the timer, so the body acts only once.
        splashRequestTimer.schedule(timerTask, 3000, 1);
    }
    /**
     * Cancels the pending timeout and returns true; returns false when none is pending. The timer
     * thread and the cacher callbacks call it under one lock, so only the first of them goes on.
     */
    private synchronized boolean stopTimer() {
        if (splashRequestTimer == null) {
            return false;
        }
        // Both the timer and its task are cancelled, and both fields are cleared, so the next
        // caller gets false.
        splashRequestTimer.cancel();
        timerTask.cancel();
        splashRequestTimer = null;
        timerTask = null;
        return true;
    }


    /**
     * Builds the splash UI over the splash activity's content, starts the 5-second countdown,
     * wires skip and click, and reports exposure to the OPPO SDK and to ULAccountTask.
     */
    public void onSplashAdvShow(final JsonObject jsonObject, final INativeAdData nativeResponse) {
        final String advId = jsonObject.get("advId").asString();
        final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
        final String advTag = ULTool.GetJsonVal(jsonObject, "tag", "");
        final Activity mActivity = ULSplashActivity.splashActivity;
        // Without a splash activity nothing is drawn or reported. By this point the caller has
        // already cancelled the timeout.
        if (mActivity == null) {
            return;
        }
        // 根据需求自定义布局
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        RelativeLayout.LayoutParams lpt = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // xml文件
        String layoutName = "ul_native_splash_layout";
        String configOrientation = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "screen_orientation", "");
        // Only the exact config value "landscape" selects the landscape layout. Any other value,
        // or a missing one, keeps the default layout.
        if(("landscape").equals(configOrientation)) {
            layoutName = "ul_native_splash_layout_landscape";
        }
        View splashView = inflater.inflate(CPResourceUtil.getLayoutId(mActivity, layoutName),
                null);
        // addContentView layers the splash view on top of what the splash activity already shows;
        // removal is left to removeULSplash.
        mActivity.addContentView(splashView, lpt);

        // The inner ad container from the inflated layout is the view handed to onAdShow below.
        RelativeLayout relativeLayout = mActivity.findViewById(CPResourceUtil.getId(mActivity, "ul_native_layout"));

        textView = mActivity.findViewById(CPResourceUtil.getId(mActivity, "ul_native_time_text"));
        // The count is set to 5 and the label to "5s" before the first tick, which fires one
        // second later and shows "4s".
        countdownSeconds = 5;
        textView.setText("5s");
        scheduleCountdownTick();

        TextView mSkipView = mActivity.findViewById(CPResourceUtil.getId(mActivity, "ul_native_skip_text"));
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping stops the countdown chain first, so the countdown cannot also call
                // onNativeSplashAdDismissed. The dismissal then follows after the 200 ms delay.
                ScheduledManager.getInstance().cancel("scheduleCountdownTick");
                onNativeSplashAdDismissedDelay();
            }
        });

        ImageView mLogoImage = mActivity.findViewById(CPResourceUtil.getId(mActivity, "ul_native_logo_image"));

        // Only the first icon file is used. With no icon files the logo view is left as inflated,
        // and a null URL is loaded as an empty string.
        if (nativeResponse.getIconFiles() != null && nativeResponse.getIconFiles().size() > 0) {
            INativeAdFile iNativeAdFile = nativeResponse.getIconFiles().get(0);
            if (iNativeAdFile != null) {
                String iconUrl = iNativeAdFile.getUrl();
                if (iconUrl == null) {
                    iconUrl = "";
                }
                Glide.with(mActivity).load(iconUrl).into(mLogoImage);
            }
        }

        TextView mTitleText = mActivity.findViewById(CPResourceUtil.getId(mActivity, "ul_native_title"));
        String title = nativeResponse.getTitle();
        if ((title == null) || title.isEmpty()) {
            title = DEFAULT_TITLE;
        }
        mTitleText.setText(title);

        TextView mDescText = mActivity.findViewById(CPResourceUtil.getId(mActivity, "ul_native_desc"));
        String desc = nativeResponse.getDesc();
        if ((desc == null) || desc.isEmpty()) {
            desc = DEFAULT_DESC;
        }
        mDescText.setText(desc);
        // Marks the ad as shown to the OPPO SDK, using the ad container, before the success report
        // is sent.
        nativeResponse.onAdShow(relativeLayout);
        String title_str = title;
        // Reports carry at most the first six characters of the title, so for example "Summer Sale
        // Now" is sent as "Summer".
        if (title_str.length() > 6) {
            title_str = title_str.substring(0, 6);
        }
        ULAccountTask.postData(new String[]{String.valueOf(3), TAG, "splash", "success", "", advGroupId, advId, advTag, title_str});

        // The whole splash view is clickable. The click handler reads the title again from the ad
        // data to build its own report.
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = nativeResponse.getTitle();
                if ((title == null) || title.isEmpty()) {
                    title = DEFAULT_TITLE;
                }
                String title_str = title;
                if (title_str.length() > 6) {
                    title_str = title_str.substring(0, 6);
                }
                ULAccountTask.postData(new String[]{String.valueOf(3), TAG, "splash", "clicked", "", advGroupId, advId, advTag, title_str});
                ScheduledManager.getInstance().cancel("scheduleCountdownTick");
                // The item is taken from the cacher by advGroupId. A null item only skips the SDK
                // click; the dismissal still runs.
                final INativeAdData adData = (INativeAdData) nativeAdvItemCacher.pollUsingItem(advGroupId);
                if(adData != null) {
                    adData.onAdClick(view);
                }else {
                    ULLog.e(TAG, "onSplashAdvShow: Get Null adData, Ignore It!");
                }
                //延迟一下
                onNativeSplashAdDismissedDelay();

            }
        });
    }

    /**
     * Cancelling by name first means a skip followed by a click, or two quick taps, leave only one
     * pending dismissal. The dismissal runs 200 ms later and is posted to the main thread.
     */
    private void onNativeSplashAdDismissedDelay() {
        ScheduledManager.getInstance().cancel("onNativeSplashAdDismissedDelay");
        SimpleTrigger trigger = new SimpleTrigger("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200), new Job() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onNativeSplashAdDismissed();
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }

    /**
     * Dismissal passes through calcCanJump, so the splash is removed only if the activity has
     * already resumed and not paused since.
     */
    public void onNativeSplashAdDismissed() {
        calcCanJump();
    }


    @Override
    public void onSplashCreate() {

    }

    @Override
    public void onSplashStart() {

    }

    @Override
    public void onSplashResume() {
        // When the flag is already true on resume, the activity is coming back after a dismissal
        // attempt set it while paused, so calcCanJump removes the splash now. The first resume
        // only sets the flag.
        if (mSplashCanJump) {
            calcCanJump();
        }
        mSplashCanJump = true;
    }

    @Override
    public void onSplashPause() {
        // While paused, a dismissal only sets the flag back to true, so the splash stays until the
        // next resume.
        mSplashCanJump = false;
    }

    @Override
    public void onSplashStop() {

    }

    @Override
    public void onSplashRestart() {

    }

    @Override
    public void onSplashDestroy() {

    }

    /**
     * Example: after resume the flag is true, and the countdown reaching 0 removes the splash. If
     * the user clicks and leaves, pause clears the flag, the delayed dismissal sets it to true
     * without removing anything, and the next resume removes the splash.
     */
    private void calcCanJump() {
        if (mSplashCanJump) {
            ULSplashActivity.removeULSplash();
        } else {
            mSplashCanJump = true;
        }
    }

    /**
     * Matches a lower-case type name against each advType name with its first four characters
     * dropped, so "banner" matches typeBanner. It returns null when nothing matches, and also when
     * the substring throws inside the try.
     */
    private advType getEnumType(String lowerTypeName) {
        try {
            for (advType type : advType.values()) {
                String name = type.name();
                String typeName = name.substring(4, name.length());
                if (typeName.toLowerCase().equals(lowerTypeName)) {
                    return type;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Schedules one tick per second under the name "scheduleCountdownTick"; cancelling that name
     * first keeps a single chain. Ticks run 5→4→…→0, so "0s" is shown last. The count is then
     * reset to 5 and the splash dismissed.
     */
    private void scheduleCountdownTick() {
        ScheduledManager.getInstance().cancel("scheduleCountdownTick");
        SimpleTrigger trigger = new SimpleTrigger("scheduleCountdownTick", new Date(System.currentTimeMillis() + 1000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through the posted Runnable, so writing the
                        // label here is allowed. Each tick lowers the count by one before the
                        // label shows it.
                        countdownSeconds--;
                        textView.setText(countdownSeconds + "s");
                        if (countdownSeconds > 0) {
                            scheduleCountdownTick();
                        } else {
                            countdownSeconds = 5;
                            onNativeSplashAdDismissed();
                        }
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }

    //请求原生广告，拿到数据后进行广告显示
    private void onNativeAdvShow(final advType type, final JsonObject adInfoJson) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String typeName = type.name();
                String enumName = typeName.substring(4, typeName.length()).toLowerCase();
                String advId = adInfoJson.get("advId").asString();
                final String advGroupId = getBaseAdvInfoGroupIdById(advId);
                String advTag = ULTool.GetJsonVal(adInfoJson, "tag", "");
                // The tag is stored here, at request time, because showNativeAdvClick reads it
                // from this map rather than from the click event's data.
                tagMap.put(advId, advTag);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), TAG, enumName, "branchAdvRequest", "", advGroupId, advId, advTag, ""));

                // Read once, before the request, and used by both the success and failure
                // callbacks.
                final boolean isStopDispatch = ULTool.GetJsonValBoolean(adInfoJson, "isStopDispatch", false);
                nativeAdvItemCacher.setActivity(NorroViaManager.getGameActivity());
                nativeAdvItemCacher.getAdvItem(advGroupId, adInfoJson, new ULNativeAdvItemCacher.CacheCallback() {
                    @Override
                    public void onGetAdItem(JsonObject adIdObject, Object advItemCallbackObj) {
                        INativeAdData adData = (INativeAdData) advItemCallbackObj;
                        JsonObject resultJson = new JsonObject();
                        INativeAdFile nativeAdFile = null;
                        // The first image file is preferred, and only then is "fileMode" set to
                        // "img". Without an image, the first icon file is used and "fileMode" is
                        // left out.
                        if (adData.getImgFiles() != null && adData.getImgFiles().size() > 0) {
                            nativeAdFile = adData.getImgFiles().get(0);
                        }
                        if (nativeAdFile != null) {
                            resultJson.set("fileMode", "img");
                        } else if (adData.getIconFiles() != null && adData.getIconFiles().size() > 0) {
                            nativeAdFile = adData.getIconFiles().get(0);
                        }
                        if (nativeAdFile != null) {
                            String urlStr = nativeAdFile.getUrl();
                            if (urlStr == null) {
                                urlStr = "";
                            }

                            String title = adData.getTitle();
                            if ((title == null) || title.isEmpty()) {
                                title = DEFAULT_TITLE;
                            }

                            String desc = adData.getDesc();
                            if ((desc == null) || desc.isEmpty()) {
                                desc = DEFAULT_DESC;
                            }
                            resultJson.set("url", urlStr);
                            resultJson.set("title", title);
                            resultJson.set("desc", desc);
                            resultJson.set("targetTitle", "查看详情");
                            // The result is delivered before exposure is recorded. The JSON string
                            // is also dispatched as eventShowOppoNativeAdvCallBack.
                            showNativeAdvResultSuccess(resultJson, adIdObject);
                            onNativeAdvExposured(adIdObject.get("advId").asString(), adIdObject, adData);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", resultJson.toString());
                        } else {
                            //处理广告请求出错，也要出发下一条广告!
                            String advId = adIdObject.get("advId").asString();
                            String advGroupId = getBaseAdvInfoGroupIdById(advId);
                            String advTag = ULTool.GetJsonVal(adIdObject, "tag", "");
                            // With no image or icon file, the item counts as "no ad". The
                            // configured type string for this advId chooses the advType passed to
                            // showNextAdv, and it is also the type field of the failure report.
                            String advType = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);
                            // getEnumType returns null when the configured type string matches no
                            // advType name, and that null is passed on as is.
                            showNextAdv(getEnumType(advType), adIdObject, isStopDispatch);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", "no ad");
                            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), TAG, advType, "failed", "no ad", advGroupId, advId, advTag, ""));
                        }
                    }

                    @Override
                    public void onGetAdItemFailed(JsonObject adIdObject, Object advItemCallbackObj, Object errorObj) {
                        String message = "";
                        if (errorObj != null) {
                            message = errorObj.toString();
                        }

                        // Failure results keep the same four keys as success but with empty
                        // strings, so callers read one shape either way.
                        JsonObject resultJson = new JsonObject();
                        resultJson.set("url", "");
                        resultJson.set("title", "");
                        resultJson.set("desc", "");
                        resultJson.set("targetTitle", "");
                        showNativeAdvResultFailed(resultJson, adIdObject);
                        String advId = adIdObject.get("advId").asString();
                        String advGroupId = getBaseAdvInfoGroupIdById(advId);
                        String advTag = ULTool.GetJsonVal(adIdObject, "tag", "");
                        String advType = getBaseAdvInfoTypeById(advId);
                        showNextAdv(getEnumType(advType), adIdObject, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", message);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), TAG, advType, "failed", message, advGroupId, advId, advTag, ""));
                    }
                });
            }
        });
    }

    //上报原生广告曝光
    private void onNativeAdvExposured(final String advId, final JsonObject adInfoJson, final INativeAdData adData) {
        // Records exposure for a non-splash ad: it tells the OPPO SDK through a detached layout,
        // tells the base class through showAdv, and reports success with the truncated title.
        final String advGroupId = getBaseAdvInfoGroupIdById(advId);
        final String advTypeStr = getBaseAdvInfoTypeById(advId);
        final String advTag = ULTool.GetJsonVal(adInfoJson, "tag", "");

        // The game activity is only the context for this layout. The layout is never attached to a
        // window, and it is kept for the later onAdClick call.
        nativeAdvExposureView = new RelativeLayout(NorroViaManager.getGameActivity());
        adData.onAdShow(nativeAdvExposureView);

        showAdv(getEnumType(advTypeStr), adInfoJson);

        String title = adData.getTitle();
        if ((title == null) || title.isEmpty()) {
            title = DEFAULT_TITLE;
        }
        String title_str = title;
        if (title_str.length() > 6) {
            title_str = title_str.substring(0, 6);
        }
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), TAG, advTypeStr, "success", "", advGroupId, advId, advTag, title_str));

    }

    /**
     * Handles a click sent from the game side. It takes the shown item for the ad's group from the
     * cacher and clicks it with the stored exposure view, or reports a click failure when no item
     * is found.
     */
    private void showNativeAdvClick(final JsonValue data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonObject jsonObject = data.asObject();
                String advId = jsonObject.get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advId);
                String advType = getBaseAdvInfoTypeById(advId);
                // The tag comes from the original request through tagMap. An advId never requested
                // here reports an empty tag.
                String advTag = tagMap.get(advId);
                if (advTag == null) {
                    advTag = "";
                }

                // With no item for this group, because none was shown or it was already taken, the
                // click fails and only a "clickfailed" report is sent.
                final INativeAdData adData = (INativeAdData) nativeAdvItemCacher.pollUsingItem(advGroupId);
                if (adData == null) {
                    showNativeClickResultFailed(data);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), TAG, advType, "clickfailed", "", advGroupId, advId, advTag, ""));
                } else {
                    // The click goes to the detached view from the latest exposure, matching the
                    // view that was passed to onAdShow.
                    adData.onAdClick(nativeAdvExposureView);
                    showNativeClickResultSuccess(data);
                    String userData = ULTool.GetJsonVal(jsonObject, "userData", "");
                    JsonObject clickSuccessJson = new JsonObject();
                    // Code 1 and the caller's userData are returned through the
                    // "/c/clickAdvResult" RPC. userData defaults to an empty string.
                    clickSuccessJson.add("code", 1);
                    clickSuccessJson.add("msg", "show adv clicked");
                    clickSuccessJson.add("advId", advId);
                    clickSuccessJson.add("userData", userData);
                    NorroViaManager.JsonRpcCall("/c/clickAdvResult", clickSuccessJson);

                    String title = adData.getTitle();
                    if ((title == null) || title.isEmpty()) {
                        title = DEFAULT_TITLE;
                    }
                    String title_str = title;
                    if (title_str.length() > 6) {
                        title_str = title_str.substring(0, 6);
                    }
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), TAG, advType, "clicked", "", advGroupId, advId, advTag, title_str));
                }

            }
        });
    }

    /**
     * Confirms the close to the caller, then calls showClose with the advType that the configured
     * type string of this advId maps to.
     */
    private void showNativeAdvClose(final JsonValue data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonObject jsonObject = data.asObject();
                String advId = jsonObject.get("advId").asString();
                String advType = getBaseAdvInfoTypeById(advId);
                showNativeCloseResultSuccess(data);
                showClose(getEnumType(advType), data.asObject());
            }
        });
    }

}
