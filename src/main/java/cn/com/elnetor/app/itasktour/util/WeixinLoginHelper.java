/*
 * Sends WeChat SDK requests: an authorization request for login, or a webpage shared to a chat.
 * Each with or getInstance call builds a new helper holding the application context, which the
 * chaining setters can reconfigure; login and share both go through api(), which creates and
 * registers the API object for each request. Callbacks only report whether sendReq accepted the
 * request, because sendReq answers at once; the user's real answer arrives later, outside this
 * class.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.elnetor.app.itasktour.funbase.Share;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 拉起微信授权登录或分享网页给好友。请求发出后结果由 wxapi.WXEntryActivity 收到。
 */
public class WeixinLoginHelper {

    /** 登录请求是否已发给微信 */
    public interface Callback {
        void onSuccess();

        void onFailed();
    }

    /** 绑定微信时的登录请求是否已发给微信 */
    public interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    /** 分享请求是否已发给微信 */
    public interface ShareCallback {
        void onSuccess();

        void onError();
    }

    private final Context context;
    private String appId = AppConstants.WECHAT_APP_ID;
    private String scope = AppConstants.WECHAT_SCOPE;

    private WeixinLoginHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WeixinLoginHelper with(Context context) {
        return new WeixinLoginHelper(context);
    }

    public static WeixinLoginHelper getInstance(Context context) {
        return with(context);
    }

    public WeixinLoginHelper setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public WeixinLoginHelper setScope(String scope) {
        this.scope = scope;
        return this;
    }

    /**
     * 没装微信或注册失败时返回 null 并提示。
     */
    private IWXAPI api() {
        // A fresh API object is created on every call, so an appId changed through setAppId
        // applies to the next request.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        if (!api.isWXAppInstalled()) {
            ToastUtil.show("请先安装微信");
            return null;
        }
        api.registerApp(appId);
        return api;
    }

    private boolean sendAuth() {
        IWXAPI api = api();
        if (api == null) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        // The millisecond timestamp gives each request its own state value.
        req.state = "itasktour_" + System.currentTimeMillis();
        return api.sendReq(req);
    }

    /**
     * Both login overloads share sendAuth and differ only in which callback interface gets the
     * outcome; when WeChat is missing, api() shows a toast and then the failure callback runs.
     */
    public void login(Callback callback) {
        if (sendAuth()) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }

    public void login(LoginCallback callback) {
        if (sendAuth()) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * 把网页分享给微信好友。
     */
    public void share(Share share, ShareCallback callback) {
        IWXAPI api = api();
        if (api == null) {
            callback.onError();
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = share.getUrl();
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = share.getTitle();
        msg.description = share.getDescription();
        Bitmap thumb = share.getThumbBitmap();
        if (thumb != null) {
            // The thumbnail is always scaled to 120 by 120 pixels with filtering, whatever the
            // source bitmap's aspect ratio.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a chat with a friend rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (api.sendReq(req)) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
    }
}
