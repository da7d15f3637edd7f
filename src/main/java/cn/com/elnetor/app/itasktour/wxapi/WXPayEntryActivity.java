/*
 * Receives WeChat Pay results through the SDK, maps the error code to success, cancel or error on
 * one static listener, and then finishes. Callbacks that are not pay results are only closed.
 */
package cn.com.elnetor.app.itasktour.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.elnetor.app.itasktour.util.AppConstants;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页：收到支付结果后通知支付页面，处理完即关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * 微信支付的结果
     */
    public interface PayFinishListener {
        void onPaySucess();

        void onPayError();

        void onPayCancel();
    }

    /**
     * Static so the paying page can register before WeChat opens this Activity. Only the last
     * listener set is kept.
     */
    private static PayFinishListener payFinishListener;

    private IWXAPI api;

    public static void setPayFinishListener(PayFinishListener l) {
        payFinishListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The listener is captured once, so a listener change during dispatch does not split one
        // result.
        final PayFinishListener l = payFinishListener;
        // Only pay responses are passed on. Any other response, or a missing listener, just closes
        // the Activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && l != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                l.onPaySucess();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                l.onPayCancel();
            } else {
                l.onPayError();
            }
        }
        finish();
    }
}
