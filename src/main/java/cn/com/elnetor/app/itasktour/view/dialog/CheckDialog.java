/*
 * Shows a non-cancelable countdown dialog for check types 1, 2 and 3 (per its texts: wristband
 * signal, Bluetooth and GPS). A Handler runnable ticks once a second, lowering `progress` and
 * refreshing the bar and button label. When the count reaches zero it shows a loading dialog and
 * sends `changeTraceStatus` with a status taken from the type. The seconds left are stored per
 * team id in the "TRACE_BREAK_RULE" preferences by `pauseProgress` and `dismiss`, and
 * `startProgress` reads them back. After a pause, `startProgress` can take off the time spent
 * away.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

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
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.funbase.CheckEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.LocationStateManager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class CheckDialog extends Dialog {
    private Context mContext;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private TraceLoadingDialog traceLoadingDialog;
    private int checkType;
    private int status;
    private RelativeLayout checkRl;
    /**
     * Read once when the dialog is built. It is the progress bar maximum and the starting count
     * when no value was saved for the team.
     */
    private int totalTime = TraceActivity.violationsTime;
    /**
     * Seconds left. The runnable lowers it to 0, and it is saved per team so a new dialog can
     * resume from it.
     */
    private int progress;
    private ImageView checkIv;
    private String checkText;
    private TextView checkTextTv;
    private TextView count_down_tv;
    private ProgressBar checkProgress;
    /**
     * Set true when the zero-progress submission starts and never reset in this class. The
     * runnable keeps firing after zero, so this flag makes it submit only once per dialog
     * instance.
     */
    private boolean isRequest;
    private boolean isAddTimeDifference;//是否根据断开时间给与进度隐减

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so ticks
     * run on that thread.
     */
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // At zero it submits the status change. Above zero it lowers the count by one and
            // relabels the button.
            if (progress <= 0) {
                int currentType = checkType;
                if (checkType == 3) {//关闭GPS，强制结束活动
                    // For the GPS type, the location listener registered under TraceActivity's
                    // class name is removed before the status is submitted.
                    LocationStateManager.getInstance().removeListener(TraceActivity.class.getName());
                }
                if (!isRequest) {
                    isRequest = true;
                    // The callbacks and `dismiss` null this field on failure, so a fresh loading
                    // dialog is made whenever the old one was discarded.
                    if (traceLoadingDialog == null) {
                        traceLoadingDialog = new TraceLoadingDialog(mContext);
                    }
                    traceLoadingDialog.setCancelable(false);
                    traceLoadingDialog.setCanceledOnTouchOutside(false);
                    //显示提交进度框
                    if (!traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.show();
                    }
                    // Goes through the id's string form. A value that does not parse as an int
                    // throws NumberFormatException here.
                    int userId = Integer.parseInt(String.valueOf(UserInfoBean.getMyInfo().getId()));
                    // The status is saved before the request and cleared only in `onSuccess`, so
                    // it stays stored after an error or a bad network.
                    SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").put("TRACE_BREAK_RULE_STATUS", status);
                    HttpRequestHelper.getInstance().changeTraceStatus(mTrip, mTeam, userId, status, false, listener);
                }
            } else {
                // Example: type 2 with progress 5 becomes 4, and the label reads "开启蓝牙(4)". Any
                // type other than 1 to 3 leaves the label unchanged.
                progress--;
                checkProgress.setProgress(progress);
                if (checkType == 1) {
                    count_down_tv.setText("我知道了(" + progress + ")");
                } else if (checkType == 2) {
                    count_down_tv.setText("开启蓝牙(" + progress + ")");
                } else if (checkType == 3) {
                    count_down_tv.setText("开启GPS(" + progress + ")");
                }
            }
            // Reposts on every pass, even after zero. Only `dismiss`, `pauseProgress` and
            // `startProgress` remove it.
            handler.postDelayed(this, 1000);
        }
    };

    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onError(String error_msg, String error_type, int code) {
            // Only the loading dialog is closed. `isRequest` stays true, so the runnable does not
            // retry, and the countdown dialog stays open at zero.
            if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                traceLoadingDialog.dismiss();
                traceLoadingDialog = null;
            }
        }

        @Override
        public void onRequest(String requestPath, boolean isShowLoading, boolean isSilent) {

        }

        @Override
        public void onBadNetwork(String request_path) {
            // Handled the same way as `onError`: no retry, and the dialog stays open.
            if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                traceLoadingDialog.dismiss();
                traceLoadingDialog = null;
            }
        }

        @Override
        public void onSuccess(String result_bean, String request_path, int result_type) {
            try {
                // The saved status is cleared and the dialog dismissed before the body is parsed.
                // `dismiss` stops the ticks and saves progress (0 here). The result codes are only
                // logged.
                SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").clear();
                dismiss();
                JSONObject jsonObject = new JSONObject(result_bean);
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    LogUtils.e("请求成功");
                } else if (code == -2) {
                    LogUtils.e("兔子已经被抓捕");
                } else if (code == -3) {
                    LogUtils.e("兔子已完成活动");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps type 1 to status 5, type 2 to 3 and type 3 to 4. Any other type leaves status at 0.
     * `initViews` starts the countdown at once and reads `mTeam.getId()`, so `team` must not be
     * null.
     */
    public CheckDialog(Context context, TripBean trip, TeamInfoBean team, int type, boolean addTimeDifference) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.mTrip = trip;
        this.mTeam = team;
        this.checkType = type;
        this.isAddTimeDifference = addTimeDifference;
        if (this.checkType == 1) {
            this.status = 5;
        } else if (this.checkType == 2) {
            this.status = 3;
        } else if (this.checkType == 3) {
            this.status = 4;
        }
        initViews();
    }

    private void initViews() {
        View checkDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_check, null);
        setContentView(checkDialogView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkIv = (ImageView) checkDialogView.findViewById(R.id.check_icon);
        checkTextTv = (TextView) checkDialogView.findViewById(R.id.check_text);
        count_down_tv = (TextView) checkDialogView.findViewById(R.id.count_down_tv);
        checkRl = (RelativeLayout) checkDialogView.findViewById(R.id.checkRl);
        // Looked up on the dialog rather than on the inflated view. This works because
        // `setContentView` has already run.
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
        // Must run after the views above are bound, because `startProgress` writes to
        // `checkProgress` and `count_down_tv`.
        startProgress(isAddTimeDifference);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Adds 120 px of padding on each side, so the full-width window shows a narrower card.
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap posts the CheckEvent only after the count is below `totalTime`, that is
                // after at least one tick or when the restored progress was already lower.
                if (progress < totalTime) {
                    EventBus.getDefault().post(new CheckEvent(checkType));
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The back time is saved as "0", so a later `startProgress` resumes from the same count
        // without taking off any elapsed time.
        super.dismiss();
        if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
            traceLoadingDialog.dismiss();
            traceLoadingDialog = null;
        }
        handler.removeCallbacks(runnable);
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_PROGRESS_TIME_" + mTeam.getId(), progress);
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_BAC_TIME_" + mTeam.getId(), "0");
    }

    public int getCheckType() {
        return this.checkType;
    }

    @Override
    public void onBackPressed() {
        // `cancel()` dismisses the dialog, so the back key closes it even though
        // `setCancelable(false)` is set.
        this.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void pauseProgress() {
        // The current time is saved next to the count. If `startProgress(true)` runs later, it
        // takes off the whole seconds elapsed since this call.
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_PROGRESS_TIME_" + mTeam.getId(), progress);
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_BAC_TIME_" + mTeam.getId(), String.valueOf(System.currentTimeMillis()));
        handler.removeCallbacks(runnable);
    }

    /**
     * Switches the type of a shown dialog and keeps `progress` as it is. The type-1 label is
     * rewritten only when it does not already hold "我知道了".
     */
    public void setInfo(int type) {
        this.checkType = type;
        if (this.checkType == 1) {
            this.status = 5;
        } else if (this.checkType == 2) {
            this.status = 3;
        } else if (this.checkType == 3) {
            this.status = 4;
        }
        if (type == 1) {
            checkIv.setImageResource(R.drawable.ibeacon_check_icon);
            checkTextTv.setText("未检测到手环信号！请保持手环开启，且距离不能过远！");
            if (!count_down_tv.getText().toString().contains("我知道了")) {
                count_down_tv.setText("我知道了(" + progress + ")");
            }
        } else if (type == 2) {
            checkIv.setImageResource(R.drawable.check_bluetooth_icon);
            checkTextTv.setText("请开启手机蓝牙，否则任务将失败！");
            count_down_tv.setText("开启蓝牙(" + progress + ")");
        } else if (type == 3) {
            checkIv.setImageResource(R.drawable.check_gps_icon);
            checkTextTv.setText("请开启手机GPS，否则任务将失败！");
            count_down_tv.setText("开启GPS(" + progress + ")");
        }
    }

    /**
     * 开启进度条 根据配置时间及断开时间
     *
     * @param addTimeDifference
     */
    public void startProgress(boolean addTimeDifference) {
        // Example with totalTime 60: nothing stored gives 60. Stored 40 with a back time 25 s ago
        // and addTimeDifference true gives 15. Stored 70 is capped at 60. Stored -3 gives 0, which
        // submits on the first tick.
        this.isAddTimeDifference = addTimeDifference;
        // The max comes from `totalTime` alone. The restored `progress` is then clamped to the
        // range 0..`totalTime`.
        checkProgress.setMax(totalTime);
        int timeProgress = SPUtils.getInstance("TRACE_BREAK_RULE").getInt("TRACE_BREAK_RULE_PROGRESS_TIME_" + mTeam.getId(), totalTime);
        progress = timeProgress;
        if (timeProgress > totalTime) {
            progress = totalTime;
        } else if (timeProgress < totalTime) {
            if (timeProgress <= 0) {
                progress = 0;
            } else {
                // "0" (the default, or the value `dismiss` writes) means no time is taken off. Any
                // other value is the millisecond timestamp written by `pauseProgress`.
                long bacTime = Long.parseLong(SPUtils.getInstance("TRACE_BREAK_RULE").getString("TRACE_BREAK_RULE_BAC_TIME_" + mTeam.getId(), "0"));
                if (bacTime != 0) {//说明是退出应用后再进应用
                    // Integer division drops any fraction of a second, so 25.9 s away counts as
                    // 25.
                    int difference = (int) ((System.currentTimeMillis() - bacTime) / 1000);
                    if (this.isAddTimeDifference) progress = progress - difference;
                    if (progress <= 0) {
                        progress = 0;
                    }
                }
            }
        }
        checkProgress.setProgress(progress);
        if (checkType == 1) {
            if (!count_down_tv.getText().toString().contains("我知道了")) {
                count_down_tv.setText("我知道了(" + progress + ")");
            }
        } else if (checkType == 2) {
            count_down_tv.setText("开启蓝牙(" + progress + ")");
        } else if (checkType == 3) {
            count_down_tv.setText("开启GPS(" + progress + ")");
        }

        // Removing the runnable first keeps a repeated call from starting a second chain of ticks.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }


}
