/*
 * Receives WeChat SDK callbacks, handles them, and then finishes. An auth result starts a static
 * request chain: the code is exchanged for an openid, then either an account is bound or a login
 * is done. Which one depends on the static bindMode, which is read and cleared on every auth
 * result. A share result is passed straight on. All results go to one static listener that the
 * calling page sets beforehand. Because the request chain is static and holds only the listener
 * and the code, it keeps running after the Activity finishes.
 */
package cn.com.elnetor.app.itasktour.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.elnetor.app.itasktour.util.AppConstants;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * 微信回调页：收到授权结果后用授权码换取 openid，再按当前模式登录或绑定本应用账号；
 * 收到分享结果时通知分享的页面。处理完即关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** 绑定微信的结果回调里的 action */
    public static final int ACTION_BIND = 2;
    /** 分享结果回调里的 scene */
    public static final int SCENE_SHARE = 1;

    /**
     * 微信操作的结果。登录、绑定、分享各有一对回调，页面只需实现关心的那一对。
     */
    public interface OnWeChatSuccessListener {
        /** 微信登录完成：httpCode 为 0 表示成功，jsonData 为账号信息 */
        default void onLoginSuccess(int httpCode, String jsonData) {
        }

        /**
         * errorCode is the WeChat errCode on a refused auth, the server errorCode on a rejected
         * login, or -1 for a local or network failure.
         */
        default void onLoginFail(int errorCode) {
        }

        /** 绑定完成：action 为 ACTION_BIND */
        default void onSuccess(int action, String code) {
        }

        default void onFailure(int action) {
        }

        /** 分享完成：scene 为 SCENE_SHARE */
        default void OnWeChatLoginSuccess(int scene) {
        }

        default void OnWeChatLoginFail(int scene) {
        }
    }

    /**
     * Static so the page that starts WeChat can register before this Activity exists. Only one
     * listener is kept, and the last one set wins.
     */
    private static OnWeChatSuccessListener listener;
    private static boolean bindMode;

    private IWXAPI api;

    public static void setOnWeChatSuccessListener(OnWeChatSuccessListener l) {
        listener = l;
    }

    /**
     * true：下一次授权用于绑定当前账号；处理完授权后自动复位为登录。
     */
    public static void setBindMode(boolean bind) {
        bindMode = bind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the app constants, and the last argument asks the SDK to check
        // signatures.
        api = WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID, true);
        // An intent the SDK does not handle gets no callback, so the Activity closes right away.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before handling so that a later getIntent sees the current
        // callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The listener is captured once, so the request chain below keeps the one that was set
        // when this result arrived.
        final OnWeChatSuccessListener l = listener;
        if (resp instanceof SendAuth.Resp) {
            final boolean bind = bindMode;
            // bindMode is cleared before the asynchronous exchange, so the next auth defaults to
            // login whatever this one ends in.
            bindMode = false;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                exchangeCode(((SendAuth.Resp) resp).code, bind, l);
            } else if (l != null) {
                if (bind) {
                    l.onFailure(ACTION_BIND);
                } else {
                    l.onLoginFail(resp.errCode);
                }
            }
        } else if (resp instanceof SendMessageToWX.Resp && l != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                l.OnWeChatLoginSuccess(SCENE_SHARE);
            } else {
                l.OnWeChatLoginFail(SCENE_SHARE);
            }
        }
        // The Activity finishes right after dispatch, and any exchange started above goes on
        // without it.
        finish();
    }

    /**
     * 授权码换 openid，再登录或绑定。
     */
    private static void exchangeCode(final String code, final boolean bind, final OnWeChatSuccessListener l) {
        HttpRequestHelper.getInstance().getWxAccessToken(code, new Callback() {
            @Override
            public void onSuccess(String response, String path, int actionId) {
                String openId = null;
                try {
                    // optString falls back to null, so a reply without openid, an empty openid or
                    // non-JSON all end in fail with -1.
                    openId = new JSONObject(response).optString("openid", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (openId == null || openId.length() == 0) {
                    fail(bind, l, -1);
                } else if (bind) {
                    bind(openId, code, l);
                } else {
                    login(openId, l);
                }
            }

            @Override
            public void onError(String msg, String path, int actionId) {
                fail(bind, l, -1);
            }
        });
    }

    private static void bind(String openId, final String code, final OnWeChatSuccessListener l) {
        // The last argument tells the server which kind of outside account is being bound.
        HttpRequestHelper.getInstance().bindOtherAccount(openId, "WECHAT", new Callback() {
            @Override
            public void onSuccess(String response, String path, int actionId) {
                if (l == null) {
                    return;
                }
                // A missing errorCode counts as 0 and so as success, while a reply that is not
                // JSON gives -1 and fails.
                if (errorCode(response) == 0) {
                    l.onSuccess(ACTION_BIND, code);
                } else {
                    l.onFailure(ACTION_BIND);
                }
            }

            @Override
            public void onError(String msg, String path, int actionId) {
                if (l != null) {
                    l.onFailure(ACTION_BIND);
                }
            }
        });
    }

    private static void login(String openId, final OnWeChatSuccessListener l) {
        JSONObject body = new JSONObject();
        try {
            body.put("openId", openId);
            body.put("type", "WECHAT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestHelper.getInstance().otherLogin(body, new Callback() {
            @Override
            public void onSuccess(String response, String path, int actionId) {
                if (l == null) {
                    return;
                }
                // 登录成功时请求链最后回到这里的是账号或设备信息的应答
                if (path.startsWith("api/mobile/userLogin/otherLogin")) {
                    // If the chain ends on the login endpoint itself, no follow-up reply came
                    // back, so its errorCode is reported as a failure.
                    l.onLoginFail(errorCode(response));
                } else {
                    // 0 here means success, and the raw reply is passed on as the account data.
                    l.onLoginSuccess(0, response);
                }
            }

            @Override
            public void onError(String msg, String path, int actionId) {
                if (l != null) {
                    l.onLoginFail(-1);
                }
            }
        });
    }

    /**
     * Sends a failure to the matching callback: a bind failure carries only ACTION_BIND, and a
     * login failure carries the given code.
     */
    private static void fail(boolean bind, OnWeChatSuccessListener l, int code) {
        if (l == null) {
            return;
        }
        if (bind) {
            l.onFailure(ACTION_BIND);
        } else {
            l.onLoginFail(code);
        }
    }

    /**
     * A missing errorCode returns 0, and text that does not parse as JSON returns -1.
     */
    private static int errorCode(String response) {
        try {
            return new JSONObject(response).optInt("errorCode", 0);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * 只关心成功与失败的请求回调。
     */
    private abstract static class Callback implements ApiCallback {
        @Override
        public void onRequest(String path, boolean sent, boolean showProgress) {
        }

        @Override
        public void onBadNetwork(String path) {
            // A bad network goes through onError, so every caller treats it like any other request
            // error.
            onError("网络不佳", path, -1);
        }
    }
}
