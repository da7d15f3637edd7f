/*
 * Shows a non-cancelable warning with a one-second countdown when a check fails: for type 1 the
 * bracelet signal is missing, for type 2 Bluetooth is off, and for type 3 GPS is off. The
 * remaining seconds are saved in SPUtils per team id. pauseProgress and dismiss write them out,
 * and startProgress reads them back, so the countdown survives the dialog being hidden and
 * rebuilt. When the count reaches zero, the runnable shows a loading dialog and reports the mapped
 * status through HttpRequestHelper.changeTraceStatus. The listener's success path dismisses the
 * dialog.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.itasktour.funbase.CheckEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.LocationStateManager;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class GrabCheckDialog extends Dialog {
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private Context mContext;
    /**
     * Read once from the static GrabTraceActivity.violationsTime when the dialog is built, so
     * later changes to that field do not affect this instance.
     */
    private int totalTime = GrabTraceActivity.violationsTime;
    private int progress;
    private int checkType;
    private int status;
    private String checkText;
    private TextView checkTextTv;
    private TextView count_down_tv;
    private ImageView checkIv;
    private ProgressBar checkProgress;
    private RelativeLayout checkRl;
    /**
     * Decides whether startProgress subtracts the seconds that passed since pauseProgress saved a
     * timestamp.
     */
    private boolean isAddTimeDifference;

    //选中肇事司机的头像和name
    private String fugitiveAvatar;
    private String fugitiveName;

    private Handler handler = new Handler();
    private TraceLoadingDialog traceLoadingDialog;
    /**
     * Set on the first zero tick so changeTraceStatus is sent at most once per dialog instance.
     */
    private boolean isRequest;

    /**
     * @param mContext
     * @param trip               赛事
     * @param mTeam              队伍
     * @param checkType          检测类型
     * @param isAddTime          是否计算时间差
     * @param fugitiveAvatar     选中肇事司机的头像
     * @param fugitiveName       选中肇事司机的姓名
     */
    public GrabCheckDialog(Context mContext, TripBean trip,TeamInfoBean mTeam,  int checkType,boolean isAddTime, String fugitiveAvatar,String fugitiveName) {
        super(mContext, R.style.CustomeDialog);
        this.mContext = mContext;
        this.mTrip = trip;
        this.mTeam = mTeam;
        this.checkType = checkType;
        this.isAddTimeDifference = isAddTime;
        // Maps check type to the status reported to the server: 1 becomes 5, 2 becomes 3, and 3
        // becomes 4. Any other type leaves status at 0.
        if (checkType == 1) {
            status = 5;
        } else if (checkType == 2) {
            status = 3;
        } else if (checkType == 3) {
            status = 4;
        }
        this.fugitiveAvatar = fugitiveAvatar;
        this.fugitiveName = fugitiveName;
        // Must run after the fields above, because initViews reads checkType and
        // isAddTimeDifference and starts the countdown.
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_grab_check, null);
        setContentView(v);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkIv = (ImageView) v.findViewById(R.id.check_icon);
        checkTextTv = (TextView) v.findViewById(R.id.check_text);
        count_down_tv = (TextView) v.findViewById(R.id.count_down_tv);
        checkRl = (RelativeLayout) v.findViewById(R.id.checkRl);
        // Looked up on the dialog rather than on v. This works because setContentView has already
        // attached v.
        checkProgress = (ProgressBar) findViewById(R.id.checkProgress);

        if (checkType == 1) {
            checkIv.setImageResource(R.drawable.ibeacon_check_icon);
            checkTextTv.setText("未检测到手环信号！请保持手环开启，且距离不能过远！");

        } else if (checkType == 2) {
            checkIv.setImageResource(R.drawable.check_bluetooth_icon);
            checkTextTv.setText("请开启手机蓝牙，否则任务将失败！");
        } else if (checkType == 3) {
            checkIv.setImageResource(R.drawable.check_gps_icon);
            checkTextTv.setText("请开启手机GPS，否则任务将失败！");
        }
        // Starts ticking from inside the constructor, before show is called. The countdown
        // therefore runs even if the show gate never lets the window appear.
        startProgress(isAddTimeDifference);
        Window dialogWindow = getWindow();

        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Adds 120 pixels of horizontal padding to the full-width window, so the card sits inset
        // from the screen edges.
        dialogWindow.getDecorView().setPadding(120, 0, 120, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置居中
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click posts a CheckEvent only while progress is below totalTime. A click while
                // the count still holds its full starting value does nothing.
                if (progress < totalTime) {
                    EventBus.getDefault().post(new CheckEvent(checkType));
                }
            }
        });
    }

    /**
     * @param isAddTimeDifference 是否计算时间差
     */
    public void startProgress(boolean isAddTimeDifference) {
        this.isAddTimeDifference = isAddTimeDifference;
        checkProgress.setMax(totalTime);
        // With nothing saved for this team, progress defaults to totalTime, so a fresh countdown
        // starts full.
        progress = SPUtils.getInstance("TRACE_BREAK_RULE").getInt("TRACE_BREAK_RULE_PROGRESS_TIME_"+mTeam.getId(), totalTime);

        // A stored value above totalTime is capped at totalTime. A
        // value equal to totalTime is kept and no elapsed time is deducted.
        if (progress> totalTime) {
            progress=totalTime;
        } else if (progress < totalTime){
            if (progress <= 0) {
                progress = 0;
            } else {
                // The saved timestamp is "0" after dismiss and epoch millis after pauseProgress.
                // Only the latter triggers the elapsed-time deduction.
                String bacTine=SPUtils.getInstance("TRACE_BREAK_RULE").getString("TRACE_BREAK_RULE_BAC_TIME_"+mTeam.getId(), "0");
                long bacTimeInt = Long.parseLong(bacTine);
                if (bacTimeInt != 0) {
                    //当前时间
                    long currentTime = System.currentTimeMillis();
                    // Whole seconds since the pause; integer division drops the partial second.
                    // Example: totalTime 60, saved progress 30, paused 12.7 s ago gives a
                    // difference of 12 and progress 18. Paused 40 s ago gives -10, which is
                    // clamped to 0, so the first tick sends the request.
                    int timeDifference = (int) ((currentTime - bacTimeInt) / 1000);
                    if (this.isAddTimeDifference) {
                        progress = progress - timeDifference;
                    }
                    if (progress <= 0) {
                        progress = 0;
                    }
                }
            }
        }

        checkProgress.setProgress(progress);
        if (checkType == 1) {
            // For type 1 the label is only written when it does not already hold the type-1 text,
            // so a restart leaves the displayed number until the next tick.
            if(!count_down_tv.getText().toString().contains("我知道了")){
                count_down_tv.setText("我知道了(" + progress + ")");
            }
        } else if (checkType == 2) {
            count_down_tv.setText("开启蓝牙(" + progress + ")");
        } else if (checkType == 3) {
            count_down_tv.setText("开启GPS(" + progress + ")");
        }
        // Removing before posting keeps a single pending tick, so calling startProgress again does
        // not double the countdown speed.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void show() {
        // Shows the dialog only when the current user's entry in
        // GrabTraceFragment.allFugitiveStatus exists and has status 0. Otherwise the call is
        // silently ignored.
        if (GrabTraceFragment.allFugitiveStatus.containsKey(UserInfoBean.getMyInfo().getId().intValue())) {
            GrabFugitiveMapStatus fugitiveMapStatus= GrabTraceFragment.allFugitiveStatus.get(UserInfoBean.getMyInfo().getId().intValue());
            if(fugitiveMapStatus!=null&&fugitiveMapStatus.getFugitiveStatus()==0){
                super.show();
            }
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // At zero, the runnable stops decrementing and sends the status change instead.
            if (progress <= 0) {
                if (checkType == 3) {
                    // For the GPS check, it drops the location listener registered under
                    // GrabTraceActivity's class name before reporting.
                    LocationStateManager.getInstance().removeListener(GrabTraceActivity.class.getName());
                }

                if (!isRequest) {
                    isRequest = true;
                    if (traceLoadingDialog == null) {
                        traceLoadingDialog = new TraceLoadingDialog(mContext);
                    }
                    traceLoadingDialog.setCancelable(false);
                    traceLoadingDialog.setCanceledOnTouchOutside(false);
                    if (!traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.show();
                    }
                    int userId = Integer.parseInt(String.valueOf(UserInfoBean.getMyInfo().getId()));
                    // Records the status being reported. The success callback clears this store.
                    SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").put("TRACE_BREAK_RULE_STATUS", status);
                    // Sends zero coordinates, and passes the chosen driver's avatar and name along
                    // with the status.
                    HttpRequestHelper.getInstance().changeTraceStatus(mTrip,mTeam,userId, status, 0.0, 0.0, fugitiveAvatar, fugitiveName,false, listener);
                }
            } else {
                progress = progress -1;//倒计时递减
                checkProgress.setProgress(progress);
                if (checkType == 1) {
                    count_down_tv.setText("我知道了(" + progress + ")");
                } else if (checkType == 2) {
                    count_down_tv.setText("开启蓝牙(" + progress + ")");
                } else if (checkType == 3) {
                    count_down_tv.setText("开启GPS(" + progress + ")");
                }
            }
            // Reschedules itself on every path, including at zero. Ticking stops only when dismiss
            // or pauseProgress removes the callback.
            handler.postDelayed(this, 1000);
        }
    };

    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onSuccess(String ret, String path, int code) {

            try {
                SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").clear();
                // Dismissing before parsing means the dialog closes, and progress is saved, even
                // when the body is not valid JSON. Codes 0, -2 and -3 are only logged.
                dismiss();
                JSONObject data = new JSONObject(ret);
                int codes = data.optInt("code");
                if (codes == 0) {
                    LogUtils.e("请求成功");
                } else if (codes == -2) {
                    LogUtils.e("兔子已经被抓捕");
                } else if (codes == -3) {
                    LogUtils.e("兔子已完成活动");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error, String path, int code) {
            // Failure closes only the loading dialog. This dialog stays open, and because
            // isRequest remains true, later zero ticks send nothing further.
            if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                traceLoadingDialog.dismiss();
                traceLoadingDialog = null;
            }
        }

        @Override
        public void onBadNetwork(String msg) {
            if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                traceLoadingDialog.dismiss();
                traceLoadingDialog = null;
            }
        }

        @Override
        public void onRequest(String path, boolean isLocal, boolean isAutu) {

        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Also closes the loading dialog, which covers the success path, since the listener calls
        // dismiss.
        if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
            traceLoadingDialog.dismiss();
            traceLoadingDialog = null;
        }
        handler.removeCallbacks(runnable);
        // Saves the remaining seconds. Resetting the timestamp to "0" makes the next startProgress
        // resume from this value without deducting elapsed time.
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_PROGRESS_TIME_"+mTeam.getId(), progress);
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_BAC_TIME_"+mTeam.getId(), "0");
    }

    /**
     * Saves the remaining seconds and the current time, then stops ticking. A later
     * startProgress(true) subtracts the seconds spent away.
     */
    public void pauseProgress() {
        //保存进度
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_PROGRESS_TIME_"+mTeam.getId(), progress);
        //保存时间
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_BAC_TIME_"+mTeam.getId(), String.valueOf(System.currentTimeMillis()));
        handler.removeCallbacks(runnable);
    }

    public int getCheckType() {
        return checkType;
    }

    /**
     * 设置进度信息
     *
     * @param checkType
     */
    public void setInfo(int checkType) {
        // Switches the check shown in place without touching progress or the timer, so the
        // countdown continues from its current value under the new type and status.
        this.checkType = checkType;
        if (this.checkType == 1) {
            status = 5;
        } else if (this.checkType == 2) {
            status = 3;
        } else if (this.checkType == 3) {
            status = 4;
        }
        if (checkType == 1) {
            checkIv.setImageResource(R.drawable.ibeacon_check_icon);
            checkTextTv.setText("未检测到手环信号！请保持手环开启，且距离不能过远！");
            if(!count_down_tv.getText().toString().contains("我知道了")){

                count_down_tv.setText("我知道了(" + progress + ")");
            }
        } else if (checkType == 2) {
            checkIv.setImageResource(R.drawable.check_bluetooth_icon);
            checkTextTv.setText("请开启手机蓝牙，否则任务将失败！");
            count_down_tv.setText("开启蓝牙(" + progress + ")");
        } else if (checkType == 3) {
            checkIv.setImageResource(R.drawable.check_gps_icon);
            checkTextTv.setText("请开启手机GPS，否则任务将失败！");
            count_down_tv.setText("开启GPS(" + progress + ")");
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog even though setCancelable(false) is set. cancel goes through the
        // overridden dismiss, which stops the countdown and saves progress.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
