/*
 * Modal dialog that asks for an action code before the trip's trace task can start. The typed text
 * is compared exactly with the startCode field of the JSON string given at construction. A match
 * records in SPUtils that this user passed the code for this trip, then opens
 * GrabReceiveTaskActivity with the same JSON and trip settings before closing. A mismatch or empty
 * input shows a toast and leaves the dialog open.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabReceiveTaskActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捕捉的行动口令
 */
public class GrabActionCodeDialog extends Dialog {

    private EditText actionCodeEt;
    private TextView cancel, confirm;
    private RelativeLayout rl_root;

    private Activity mActivity;

    /**
     * Raw JSON text; it is parsed on every confirm and passed unchanged to the next activity.
     */
    private String data = "";
    private long tripId;
    private int traceStyle;
    private int mCreatedType;


    private TripBean mTrip;

    private TeamInfoBean myTeam;

    public GrabActionCodeDialog(Activity activity, long tripId, int createType, int traceStyle, String data) {
        super(activity, R.style.CustomeDialog);
        this.mActivity = activity;
        this.tripId = tripId;
        this.mCreatedType = createType;
        this.traceStyle = traceStyle;
        this.data = data;
        // Views and listeners are set up in the constructor, so they exist before show() is ever
        // called.
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_action_code, null);
        setContentView(view);

        // Touching outside cannot close the dialog, but the back key still does, because
        // onBackPressed calls cancel() directly.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        rl_root = view.findViewById(R.id.rl_root);
        actionCodeEt = view.findViewById(R.id.actionCodeEt);
        cancel = view.findViewById(R.id.cancel);
        confirm = view.findViewById(R.id.confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the background hides the keyboard.
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays on every confirm press, including empty or wrong input.
                SoundManager.getInstance(mActivity).loadSound(R.raw.button_click);
                String input = actionCodeEt.getText().toString();
                // The check is exact, with no trimming, so " code" with a leading space does not
                // match "code".
                if (input.equals("")) {
                    XToastUtil.showTraceTextToast(mActivity, "请输入行动口令");
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        startCode = jsonObject.optString("startCode");
                        // fall back to the default code when none is set
                        if (startCode.equals("null") || startCode.equals("")) {
                            startCode = "极速追踪";
                        }
                        if (input.equals(startCode)) {
                            // The fast-click guard applies only after a correct code, so it stops
                            // the activity from being started twice.
                            if (ClickUtils.isFastClick(v, 800L)) {
                                return;
                            }
                            // The key joins trip id and user id, for example trip 12 and user 7
                            // give "12_7", so the flag is kept separately for each trip and user.
                            SPUtils.getInstance("TRACE_COMMAND").put(tripId + "_" + UserInfoBean.getMyInfo().getId(), true);
                            Intent intent = new Intent(mActivity, GrabReceiveTaskActivity.class);
                            intent.putExtra("data", data);
                            intent.putExtra("tripId", tripId);
                            intent.putExtra("traceStyle", traceStyle);
                            intent.putExtra("mCreatedType", mCreatedType);
                            mActivity.startActivity(intent);
                            dismiss();
                        } else {
                            XToastUtil.showTraceTextToast(mActivity, "口令错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is 80% of ScreenUtils.getScreenWidth(), capped at 375.96 dp; if ScreenUtils.getScreenWidth() gives 1080 at density 3,
        // the result is min(864, about 1127) = 864 px.
        params.width = Math.min((int) (ScreenUtils.getScreenWidth() * 0.8), XPopupUtils.dp2px(getContext(), 375.96f));
        // setAttributes applies the changed gravity and width to the window.
        window.setAttributes(params);
    }


    /**
     * Set from the JSON on each confirm and used only for the comparison that follows.
     */
    private String startCode;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back press closes the dialog through cancel(), the same outcome as the cancel button,
        // and starts nothing.
        cancel();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
