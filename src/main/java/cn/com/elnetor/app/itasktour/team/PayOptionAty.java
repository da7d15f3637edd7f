/*
 * Lets the user choose a payment method for a trip and pay for it. onCreate reads the team and
 * trip from the manager's bundle data and builds a two-entry option list. The pay button posts a
 * createOrder request with teamId, tripId and the chosen type. onSuccess then routes the server's
 * order either to Alipay, which runs on a worker thread and reports back through mHandler, or to
 * WeChat through OpenBuilder, whose outcome arrives via WXPayEntryActivity's static listener. Both
 * success paths show the finish view, hide the pay button and mark the manager's selectTrip as
 * paid.
 */
package cn.com.elnetor.app.itasktour.team;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.util.AnimationUtil;
import cn.com.elnetor.app.itasktour.util.Constants;
import cn.com.elnetor.app.itasktour.util.OpenBuilder;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.PayResultView;
import cn.com.elnetor.app.itasktour.view.StateButton;
import cn.com.elnetor.app.itasktour.view.listadapter.CommonAdapter;
import cn.com.elnetor.app.itasktour.view.listadapter.ViewHolder;
import cn.com.elnetor.app.itasktour.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 选择支付方式支付
 */
public class PayOptionAty extends BaseActivity implements OpenBuilder.Callback {
    /**
     * Taken from bundle data under "bundle.full.trip" and must be stored before this activity
     * starts, because initData reads its title and price without a null check.
     */
    private TripBean mTrip; // 当前选中的活动
    private TeamInfoBean myTeam; // 我的组队

    private StateButton mBtnNext; // 立即支付按钮
    private TextView mTitle, mMoney; // 活动标题和支付金额
    private ListView mListView; // 支付选项列表
    /**
     * Sent as "type" in the order request and compared with the "type" in the server response to
     * choose the payment route; TYPE_WXPAY below works the same way.
     */
    private String TYPE_ALIPAY = "ALI_PAY";
    private PayResultView view_pay_finish;
    private String TYPE_WXPAY = "WX_PAY";
    private List<PayOption> mDatas;
    /**
     * -1 means no option is checked. Each list click refreshes it, and the pay button returns
     * early while it is negative.
     */
    private int checkedItemPosition = -1;
    /**
     * Message codes the Alipay worker thread posts to mHandler, which maps each one to a UI
     * reaction.
     */
    private int SDK_PAY_SUCCESS = 100;
    private int SDK_PAY_ERROR = 200;
    private int SDK_PAY_CANCEL = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_option);
        //此行代码需在支付宝sdk调用前执行
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);

        // Both objects are fetched by key from the shared manager rather than from intent extras.
        myTeam = (TeamInfoBean) iTaskTourManager.getInstance().getBundleData("bundle.my.team");
        mTrip = (TripBean) iTaskTourManager.getInstance().getBundleData("bundle.full.trip");

        // initView must run before initData, because initData writes into mTitle, mMoney and
        // mListView, which initView looks up.
        initView();
        initData();
    }

    private void initView() {
        view_pay_finish = (PayResultView) findViewById(R.id.view_pay_finish);

        BackTopTitleView titleView = (BackTopTitleView) findViewById(R.id.view_pay_option_topbar);
        titleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.lv_pay);
        mTitle = (TextView) findViewById(R.id.tv_event_title);
        mMoney = (TextView) findViewById(R.id.tv_money);
        mBtnNext = (StateButton) findViewById(R.id.next_step_btn);

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero price only shows a toast and never creates an order.
                if (mTrip.getPrice() == 0) { // 金额不能为零
                    ToastUtil.show(PayOptionAty.this, "金额不能为零");
                } else { // 按所选支付方式创建订单
                    // With no option checked, the tap does nothing and gives no feedback.
                    if (checkedItemPosition < 0) {
                        return;
                    }
                    JSONObject object = new JSONObject();
                    try {
                        if (checkedItemPosition > -1) {
                            object.put("teamId", myTeam.getId());
                            object.put("tripId", mTrip.getId());
                            // Indexes mDatas in the order initData adds it, so position 1 sends
                            // "ALI_PAY" and position 0 sends "WX_PAY".
                            object.put("type", mDatas.get(checkedItemPosition).type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Passing this activity as the listener means the response comes back in
                    // onSuccess or onError below.
                    HttpRequestHelper.getInstance().createOrder(object, PayOptionAty.this);
                }
            }
        });

        //初始化微信支付结果回调
        WXPayEntryActivity.setPayFinishListener(new WXPayEntryActivity.PayFinishListener() {
            // The listener is static on WXPayEntryActivity, so it outlives this call and is
            // cleared in onDestroy. Its success branch repeats mHandler's SDK_PAY_SUCCESS branch.
            @Override
            public void onPaySucess() {
                AnimationUtil.downIn(view_pay_finish);
                view_pay_finish.setData(mTrip.getTitle());
                mBtnNext.setVisibility(View.GONE);
                // Sets the flag on the manager's selectTrip, not on mTrip, so other screens that
                // read selectTrip see the trip as paid.
                iTaskTourManager.getInstance().selectTrip.setPayStatus(true);
            }

            @Override
            public void onPayError() {
                Toast.makeText(PayOptionAty.this, "支付失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPayCancel() {
                Toast.makeText(PayOptionAty.this, "支付取消", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * @Description 初始化支付方式, 填充ListView
     */
    private void initData() {
        // 支付方式
        mDatas = new ArrayList<PayOption>();
        // The add order fixes the positions: 0 is WeChat and 1 is Alipay.
        mDatas.add(new PayOption(R.string.pay_weixin, TYPE_WXPAY, R.mipmap.wechatpay));//微信方式
        mDatas.add(new PayOption(R.string.pay_alipay, TYPE_ALIPAY, R.mipmap.alipay));//支付宝方式

        // 活动标题和金额
        mTitle.setText(mTrip.getTitle());
        mMoney.setText("¥ " + mTrip.getPrice());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the ListView's own checked position, not the clicked index i. If the list
                // has no choice mode, this returns -1 and payment stays blocked.
                checkedItemPosition = mListView.getCheckedItemPosition();
            }
        });

        // 填充列表
        mListView.setAdapter(new CommonAdapter<PayOption>(PayOptionAty.this, R.layout.item_lv_pay_option, mDatas) {
            @Override
            protected void convert(ViewHolder viewHolder, PayOption item, int position) {
                // icon and name hold resource ids; the name is resolved to text through getString.
                viewHolder.setImageResource(R.id.iv_pay_icon, item.icon);
                viewHolder.setText(R.id.tv_pay_option, PayOptionAty.this.getString(item.name));
            }
        });
    }

    @Override
    public void onSuccess(String responseStr, String url, int actionId) {
        super.onSuccess(responseStr, url, actionId);

        try {
            JSONObject object = new JSONObject(responseStr);
            // optInt yields 0 when "error_code" is missing, so such a response is treated as
            // success. Any non-zero code does nothing.
            int errorCode = object.optInt("error_code");

            if (errorCode == 0) {
                JSONObject data = object.optJSONObject("data");
                String type = data.optString("type");

                // Any type other than "ALI_PAY", including an empty one, takes the WeChat branch.
                if (TYPE_ALIPAY.equals(type)) {
                    //调用支付宝支付
                    final String order = data.optString("order");
                    // An empty order string skips payment without any message.
                    if (!TextUtils.isEmpty(order)) {
                        userAliPay(order);
                    }
                } else {
                    // For WeChat, "order" is read as a JSON object; for Alipay it is read as a
                    // string.
                    JSONObject object1 = data.optJSONObject("order");
                    // 微信支付
                    OpenBuilder.with(PayOptionAty.this)
                            .useWechat(Constants.WECHAT_APP_ID)
                            .weChatPay(object1, PayOptionAty.this); // 调起支付页面
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param body
     * @Description 调用支付宝支付接口
     */
    private void userAliPay(final String body) {
        // payV2 blocks until the payment UI returns, so it runs on a new thread. Results go back
        // to the main thread through mHandler, because views cannot be touched here.
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask aliPay = new PayTask(PayOptionAty.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = aliPay.payV2(body, true);
                String resultStatus = result.get("resultStatus");

                // Only "9000" leads to parsing the result JSON. Any other status sends
                // SDK_PAY_CANCEL when it is "6001" and SDK_PAY_ERROR otherwise.
                if ("9000".equals(resultStatus)) {
                    try {

                        //通过支付宝返回结果里获取信息
                        String real_body = result.get("result");
                        JSONObject object2 = new JSONObject(real_body);

                        JSONObject object3 = object2.optJSONObject("alipay_trade_app_pay_response");
                        long code = object3.optLong("code");
                        object3.optDouble("total_amount");

                        //发送消息通知已支付成功
                        if (10000 == code) {
                            Message msg = new Message();
                            msg.what = SDK_PAY_SUCCESS;
                            mHandler.sendMessage(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage("6001".equals(resultStatus) ? SDK_PAY_CANCEL : SDK_PAY_ERROR);
                }

            }
        });
        payThread.start();
    }

    /**
     * The Callback methods stay empty; the WeChat outcome shown to the user comes through the
     * WXPayEntryActivity listener set in initView.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailed() {

    }

    /**
     * Errors from the order request are left to BaseActivity's handling.
     */
    @Override
    public void onError(String errorMsg, String url, int actionId) {
        super.onError(errorMsg, url, actionId);
    }

    @Override
    protected void onDestroy() {
        // Clears the static listener so WXPayEntryActivity keeps no reference to this finished
        // activity.
        WXPayEntryActivity.setPayFinishListener(null);
        super.onDestroy();
    }

    /**
     * One row of the option list: a string resource for the label, the type code sent to the
     * server, and a drawable resource for the icon.
     */
    class PayOption {
        int name;
        String type; // 支付类型
        int icon;

        public PayOption(int nameId, String type, int iconId) {
            this.name = nameId;
            this.type = type;
            this.icon = iconId;
        }
    }

    /**
     * 接收支付成功回调消息
     */
    private Handler mHandler = new Handler() {
        // SDK_PAY_CANCEL shows the short cancel toast. Any other code, including SDK_PAY_ERROR,
        // falls to the long failure toast.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            if (SDK_PAY_SUCCESS == what) {
                AnimationUtil.downIn(view_pay_finish);
                view_pay_finish.setData(mTrip.getTitle());
                mBtnNext.setVisibility(View.GONE);
                iTaskTourManager.getInstance().selectTrip.setPayStatus(true);
            } else if (SDK_PAY_CANCEL == what) {
                Toast.makeText(PayOptionAty.this, "支付取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PayOptionAty.this,
                        getString(R.string.team_payed_msg_fail),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    };
}
