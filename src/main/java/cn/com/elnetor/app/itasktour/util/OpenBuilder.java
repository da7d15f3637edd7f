/*
 * Builds share and payment requests for one activity. with() wraps the activity, and useWechat,
 * useTencent and useWeibo return operators bound to it. The WeChat operator sends requests through
 * the WeChat SDK. The QQ and Weibo operators start the target client's plain-text send screen
 * through shareByApp. Each operation reports only whether the request was handed off.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import cn.com.elnetor.app.itasktour.funbase.Share;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

/**
 * 分享到微信好友、朋友圈、QQ、微博，以及调起微信支付。Callback 只说明请求是否已交给对方应用；
 * 微信的结果由 wxapi 下的回调页收到。QQ 和微博借系统分享把标题和链接交给已安装的客户端。
 */
public class OpenBuilder {

    /** 请求是否已交给对方应用 */
    public interface Callback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Used to create the WeChat API, look up installed packages and start send activities; every
     * operator made by this builder shares it.
     */
    private final Activity activity;

    private OpenBuilder(Activity activity) {
        this.activity = activity;
    }

    public static OpenBuilder with(Activity activity) {
        return new OpenBuilder(activity);
    }

    public WechatOperator useWechat(String appId) {
        return new WechatOperator(appId);
    }

    public TencentOperator useTencent(String appId) {
        return new TencentOperator();
    }

    public WeiboOperator useWeibo(String appKey) {
        return new WeiboOperator();
    }

    public class WechatOperator {
        private final String appId;

        WechatOperator(String appId) {
            this.appId = appId;
        }

        /**
         * Creates a new API object on each call. When WeChat is not installed, it shows a toast
         * and returns null, and callers turn that into onFailed.
         */
        private IWXAPI api() {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
            if (!api.isWXAppInstalled()) {
                ToastUtil.show("请先安装微信");
                return null;
            }
            // Registration with the app ID happens before every send, after the install check.
            api.registerApp(appId);
            return api;
        }

        public void shareSession(Share share, Callback callback) {
            send(share, SendMessageToWX.Req.WXSceneSession, callback);
        }

        public void shareTimeLine(Share share, Callback callback) {
            send(share, SendMessageToWX.Req.WXSceneTimeline, callback);
        }

        /**
         * The callback must be non-null, because both outcomes call it.
         */
        private void send(Share share, int scene, Callback callback) {
            IWXAPI api = api();
            if (api == null) {
                callback.onFailed();
                return;
            }
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = share.getUrl();
            WXMediaMessage msg = new WXMediaMessage(page);
            msg.title = share.getTitle();
            msg.description = share.getDescription();
            Bitmap thumb = share.getThumbBitmap();
            if (thumb != null) {
                // The thumbnail is scaled to exactly 120×120 pixels with filtering, whatever its
                // original size or aspect ratio.
                msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction string is based on the current time; two sends in the same
            // millisecond get the same value.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = scene;
            // onSuccess fires as soon as WeChat accepts the request, before the user confirms or
            // cancels inside WeChat.
            if (api.sendReq(req)) {
                callback.onSuccess();
            } else {
                callback.onFailed();
            }
        }

        /**
         * 用服务器下单返回的参数调起微信支付；支付结果由 wxapi.WXPayEntryActivity 收到。
         */
        public void weChatPay(JSONObject order, Callback callback) {
            IWXAPI api = api();
            // The install check runs first, so a missing WeChat shows its toast even when the
            // order is also null.
            if (api == null || order == null) {
                callback.onFailed();
                return;
            }
            PayReq req = new PayReq();
            // Fields come from the server's order JSON under WeChat's lowercase keys. A missing
            // appid falls back to this operator's app ID and a missing package to "Sign=WXPay";
            // any other missing key becomes an empty string through optString.
            req.appId = order.optString("appid", appId);
            req.partnerId = order.optString("partnerid");
            req.prepayId = order.optString("prepayid");
            req.packageValue = order.optString("package", "Sign=WXPay");
            req.nonceStr = order.optString("noncestr");
            req.timeStamp = order.optString("timestamp");
            req.sign = order.optString("sign");
            if (api.sendReq(req)) {
                callback.onSuccess();
            } else {
                callback.onFailed();
            }
        }
    }

    /**
     * Returns false without starting anything when the package is not installed (after a toast) or
     * when starting the send screen throws.
     */
    private boolean shareByApp(String packageName, String appName, Share share) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtil.show("请先安装" + appName);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage limits the ACTION_SEND intent to activities of that one client.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
        // Plain-text sharing has a single text field, so title and URL are joined with one space.
        intent.putExtra(Intent.EXTRA_TEXT, share.getTitle() + " " + share.getUrl());
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public class TencentOperator {

        /**
         * Maps the hand-off onto IUiListener: onComplete with a null response when the send screen
         * started, onCancel otherwise. The listener must be non-null here.
         */
        public void share(Share share, IUiListener listener) {
            if (shareByApp("com.tencent.mobileqq", "QQ", share)) {
                listener.onComplete(null);
            } else {
                listener.onCancel();
            }
        }

        /**
         * Like the two-argument form, except that the listener may be null and the callback, which
         * must be non-null, also gets the outcome.
         */
        public void share(Share share, IUiListener listener, Callback callback) {
            if (shareByApp("com.tencent.mobileqq", "QQ", share)) {
                if (listener != null) {
                    listener.onComplete(null);
                }
                callback.onSuccess();
            } else {
                if (listener != null) {
                    listener.onCancel();
                }
                callback.onFailed();
            }
        }
    }

    public class WeiboOperator {

        /**
         * Reports only whether the Weibo client's send screen was started.
         */
        public void share(Share share, Callback callback) {
            if (shareByApp("com.sina.weibo", "微博", share)) {
                callback.onSuccess();
            } else {
                callback.onFailed();
            }
        }
    }
}
