/*
 * Shows a non-cancelable dialog in which the user types an action phrase before a trip's task
 * screen opens. The constructor stores the trip id, the type values and a JSON string, then builds
 * the views at once. Each confirm click reads the expected phrase from that JSON and compares it
 * with the typed text. On a match it records a per-user flag in SharedPreferences and starts
 * ReceiveTaskActivity with the same values.
 */
package cn.com.elnetor.app.itasktour.catchone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.activity.ReceiveTaskActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCodeDialog extends Dialog {
    private Activity mActivity;
    private TeamInfoBean myTeam;
    private int mCreatedType;
    private TripBean mTrip;
    private long tripId;
    private EditText actionCodeEt;
    private TextView cancel;
    private TextView confirm;
    private String startCode;
    private String data;
    private int traceStyle;
    private RelativeLayout rl_root;

    /**
     * data must be JSON object text; it is parsed only when confirm is pressed and is passed on
     * unchanged to the next activity.
     */
    public ActionCodeDialog(Activity activity, long tripId, int mCreatedType,int traceStyle,String data) {
        super(activity, R.style.CustomeDialog);
        this.mActivity = activity;
        this.tripId = tripId;
        this.mCreatedType = mCreatedType;
        this.traceStyle = traceStyle;
        this.data=data;
        initViews();
    }

    private void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_action_code, null);
        setContentView(inflate);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        rl_root = (RelativeLayout) inflate.findViewById(R.id.rl_root);
        actionCodeEt = (EditText) inflate.findViewById(R.id.actionCodeEt);
        cancel = (TextView) inflate.findViewById(R.id.cancel);
        confirm = (TextView) inflate.findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Tapping the background only hides the soft keyboard and does not close the dialog.
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideSoftInput(mActivity);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mActivity).loadSound(R.raw.button_click);
                String actionCode = actionCodeEt.getText().toString();
                // Empty input shows a prompt toast and never parses the JSON. The later comparison
                // is exact, so case and whitespace must match.
                if (actionCode.equals("")) {
                    XToastUtil.showTraceTextToast(mActivity, "请输入行动口令");
                } else {
                    try {
                        JSONObject obj = new JSONObject(data);
                        startCode = obj.optString("startCode");
                        // org.json's optString gives "" for a missing key and "null" for a JSON
                        // null, so both {} and {"startCode":null} fall back to the fixed default
                        // phrase.
                        if (startCode.equals("null") || startCode.equals("")) {
                            startCode = "极速追踪";
                        }
                        if (actionCode.equals(startCode)) {
                            // The fast-click check runs only after a correct phrase, so repeated
                            // confirms within 800 ms cannot start the activity twice.
                            if (ClickUtils.isFastClick(view, 800L)) return;
                            // The key joins the trip id and the user id, e.g. trip 42 and user 7
                            // give "42_7", so the flag is kept per user per trip.
                            SPUtils.getInstance("TRACE_COMMAND").put(tripId + "_" + UserInfoBean.getMyInfo().getId(), true);
                            Intent intent = new Intent(mActivity, ReceiveTaskActivity.class);
                            intent.putExtra("data", data);
                            intent.putExtra("tripId", tripId);
                            intent.putExtra("traceStyle", traceStyle);
                            intent.putExtra("mCreatedType", mCreatedType);
                            mActivity.startActivity(intent);
                            dismiss();
                        }else{
                            XToastUtil.showTraceTextToast(mActivity, "口令错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Overrides the default, which would honour setCancelable(false), so the back key still closes
     * the dialog through cancel().
     */
    @Override
    public void onBackPressed() {
        cancel();
    }
}
