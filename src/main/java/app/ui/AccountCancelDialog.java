/*
 * Shows a confirmation dialog for cancelling the user's account near the top of the screen. Cancel
 * logs the current user's id and closes. Confirm sends a write-off request through
 * HttpRequestHelper with the callback field. On a response, the callback parses the JSON body,
 * posts an AccountCancelEvent with a success flag or failure message on EventBus, then dismisses
 * the dialog. Network errors and error callbacks post no event and leave the dialog open.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.AccountCancelEvent;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;

import com.blankj.utilcode.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import app.net.ApiCallback;
import app.net.HttpRequestHelper;

public class AccountCancelDialog extends Dialog {

  private TextView cancelView;
  private TextView confirmView;

  public AccountCancelDialog(Context context) {
    super(context, R.style.CustomeDialog);
    setCancelable(true);
    initView();
  }

  private void initView() {
    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    View view = layoutInflater.inflate(R.layout.account_cancel_dialog_layout, null);
    setContentView(view);

    cancelView = view.findViewById(R.id.account_cancel_confirm_cancel);
    confirmView = view.findViewById(R.id.account_cancel_confirm_sure);

    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Logs the id at error level before closing; no request is sent on this path.
        LogUtils.e("" + UserInfoBean.getMyInfo()
            .getId());
        dismiss();
      }
    });

    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dialog stays open after this; only onSuccess closes it.
        HttpRequestHelper.getInstance()
            .writeOff(callback);
      }
    });

    Window dialogWindow = getWindow();

    dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    // 允许对话框弹出输入法
    dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    // Width is the screen width minus 68dp converted to pixels, so with horizontal centring about
    // 34dp is left on each side.
    lp.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 68.0F));
    // With TOP gravity, y is a pixel offset down from the top edge of the screen.
    lp.y = 360;
    dialogWindow.setAttributes(lp);
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  public void onBackPressed() {
    // Routes back press through cancel(), which also dismisses the dialog.
    cancel();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  private ApiCallback callback = new ApiCallback() {
    @Override
    public void onBadNetwork(String errorInfo) {

    }

    @Override
    public void onError(String errorInfo, String url, int errorCode) {

    }

    @Override
    public void onRequest(String url, boolean fromNet, boolean saveToDataBase) {


    }

    @Override
    public void onSuccess(String result, String url, int datatasktype) {
      JSONObject jsonObject;
      try {
        jsonObject = new JSONObject(result);
        // A true success flag posts a success event that carries no message.
        if (jsonObject.optBoolean("success")) {
          EventBus.getDefault().post(new AccountCancelEvent(true));
        } else {
          // On failure, data holds a numeric code: 400 selects a fixed local message, and any
          // other value, including a missing field read as 0, uses the server's message field.
          int type = jsonObject.optInt("data");

          String msg = "";
          if (type == 400) {
            msg = "您的爱闯闯活动设计平台账号未注销";
          } else {
            msg = jsonObject.optString("message");
          }

          EventBus.getDefault().post(new AccountCancelEvent(false, msg));

        }
        // When the body is not valid JSON, the catch below posts a failure event and closes the
        // dialog instead.
        dismiss();

      } catch (JSONException e1) {
        e1.printStackTrace();
        EventBus.getDefault().post(new AccountCancelEvent(false, ""));
        dismiss();
      }

    }
  };
}
