/*
 * Shows a centred, non-cancelable prompt about a failed device check, chosen by checkType. Type 2
 * fills in a Bluetooth-off icon, message and button label; other types keep the layout's defaults.
 * Tapping the checkRl area posts CheckEvent(checkType) on the default EventBus and does not close
 * the dialog. The back key closes it through cancel(). The ApiCallback field only logs the
 * response code it reads from a JSON body.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.CheckEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;

import com.blankj.utilcode.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import app.net.ApiCallback;

public class TraceCheckDialog extends Dialog {

    private Context mContext;
    private ImageView checkIv;
    private TextView checkTextTv;
    /**
     * Only 2 changes the content, while CheckEvent carries whatever value was passed in.
     */
    private int checkType;
    private RelativeLayout checkRl;
    private TripBean mTrip;
    private TextView count_down_tv;


    private Handler handler = new Handler();

    /**
     * Only onSuccess acts. Codes 0, -2 and -3 each pass a message to LogUtils.e, other codes do nothing,
     * and a body that is not JSON is only logged.
     */
    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onBadNetwork(String url) {

        }

        @Override
        public void onError(String url, String errorStr, int errorCode) {

        }

        @Override
        public void onRequest(String url, boolean net, boolean cookie) {

        }

        @Override
        public void onSuccess(String json, String url, int statusCode) {

            try {
                // optInt returns 0 when "code" is absent, so a JSON object without a code logs the
                // success message.
                int code = new JSONObject(json).optInt("code");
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

    private TeamInfoBean mTeam;

    private String checkText;



    public TraceCheckDialog(@NonNull Context context, TripBean trip , TeamInfoBean mTeam, int checkType) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.mTrip = trip;
        this.mTeam = mTeam;
        this.checkType = checkType;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tracker_check, null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);


        checkIv = view.findViewById(R.id.check_icon);
        checkTextTv = view.findViewById(R.id.check_text);
        count_down_tv = view.findViewById(R.id.count_down_tv);
        checkRl = view.findViewById(R.id.checkRl);

        switch (checkType){
            case 2:
                checkIv.setImageResource(R.drawable.check_bluetooth_icon);
                checkTextTv.setText("检测到蓝牙关闭，将无法正常抓捕！");
                checkTextTv.setTypeface(null);
                count_down_tv.setText("开启蓝牙");
                break;
        }

        Window window = this.getWindow();
        // Width fills the screen and height wraps the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View root = window.getDecorView();
        // Raw pixel padding on the decor view leaves 120px on each side, so the card is the screen
        // width minus 240px; on a 1080px screen that is 840px.
        root.setPadding(120,0,120,0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attributes);
        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkType != 1 && checkType != 2){
                    // other check types need no extra handling
                }
                // Posted for every check type, and the dialog stays open after the tap.
                EventBus.getDefault().post(new CheckEvent(checkType));
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Calls cancel() directly, so back closes the dialog even though setCancelable(false) was
        // applied.
        cancel();
    }
}
