/*
 * Hosts the bottom-navigation home screen. NavFragment places fragments into R.id.container and
 * reports tab clicks to onBtnClick, which stores the position in mSelectFragment and reconfigures
 * the top bar. Deep-link URIs from the launch intent or from onNewIntent go to paseScheme, which
 * routes by host to message, trip or team screens or starts requests. onPause saves
 * mSelectFragment into iTaskTourManager.mainActivityFragmentPosition and onResume reads it back,
 * using login state to choose between fetching the account, opening LoginActivity or resetting
 * navigation. The activity is also its own HTTP listener: for the createteam link, the trip-detail
 * response triggers createTeam and the create response shows a result dialog.
 */
package cn.com.elnetor.app.itasktour.activity;

import config.AppConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.event.UsualEventMapActivity;
import cn.com.elnetor.app.itasktour.fragment.main.OnNavSelectedListener;
import cn.com.elnetor.app.itasktour.fragment.nav.NavBottomButton;
import cn.com.elnetor.app.itasktour.fragment.nav.NavFragment;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.message.MessageActivity;
import cn.com.elnetor.app.itasktour.message.MessageListActivity;
import cn.com.elnetor.app.itasktour.message.SystemMessageActivity;
import cn.com.elnetor.app.itasktour.setting.SettingActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.im.IMNotificationListener;
import cn.com.elnetor.app.itasktour.notification.IMNotificationHelper;

import com.pgyersdk.update.PgyUpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavFragment.OnNavigationReselectListener,NavFragment.OnNavbtnClickListener,
         IMNotificationListener {

    private BackTopTitleView mNavTopBar;

    private NavFragment mNavBar;

    public static final String MAINACTIVITY_INTENT_BUNDLE = "mainactivity_intent_bundle";

    // set while the "press back again to exit" window is open
    private boolean isExist;

    /**
     * -1 means no tab is known yet. Positions 0 and 1 show the message bell; any other position
     * shows a settings icon whose back-click opens SettingActivity when the position is 2.
     */
    private int mSelectFragment = -1;
    /**
     * Trip id parsed from a createteam link. While it is non-zero, create-team responses are
     * handled; it is reset to 0 only when creation succeeds.
     */
    private long mainTripId = 0;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_main);
        initView();
        initData();

        // Registration here is paired with PgyUpdateManager.unregister in onDestroy.
        PgyUpdateManager.register(this,
                "cn.com.elnetor.app.itasktour.v3");

        // Handles a deep link that cold-started the activity.
        paseScheme(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent. startMainActivity uses
        // CLEAR_TOP with SINGLE_TOP, so an existing instance gets its links here instead of being
        // recreated.
        setIntent(intent);
        paseScheme(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMNotificationHelper.setIMNotificationListener(this); // new IM messages light the bell's dot
        // mIsLogin comes from the base class; the hxTrip link sets it to true, which skips this
        // whole routing block.
        if (!mIsLogin) {
            mSelectFragment = iTaskTourManager.getInstance().mainActivityFragmentPosition;
            if (!CommonUtil.isLogin()) {
                // A stored token without an active login triggers an account fetch to restore the
                // session.
                if (!TextUtils.isEmpty(CommonUtil.getToken())) {
                    HttpRequestHelper.getInstance().getAccount(this);
                } else {
                    // With no token, position 1 opens LoginActivity and the saved position drops
                    // to 0. onPause does not save while logged out, so the next resume takes the
                    // resetFragment branch instead of reopening login.
                    if (mSelectFragment == 1){
                        startActivity(new Intent(this, LoginActivity.class));
                        iTaskTourManager.getInstance().mainActivityFragmentPosition = 0;
                    }else{
                        mNavBar.resetFragment();
                    }
                }
            } else {
                if (mSelectFragment == 1) {
                    mNavBar.goToHomeFragment();
                } else if (mSelectFragment!=-1){
                    mNavTopBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
                        @Override
                        public void onBackClick() {
                            if (mSelectFragment==2){
                                MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                            }
                        }
                    });
                }
            }
        }
    }



    private void initView() {

        FragmentManager mFragmentManager = getSupportFragmentManager();
        mNavBar = (NavFragment) mFragmentManager.findFragmentById(R.id.fragment_nav);
        // The activity is passed as both context and click listener; R.id.container receives the
        // tab fragments.
        mNavBar.setup(this, mFragmentManager, R.id.container, this);

        mNavTopBar = (BackTopTitleView) findViewById(R.id.top_bar);
        mNavTopBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                if (mSelectFragment==2){
                    MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                }
            }
        });

        mNavTopBar.setRightClickListener(new BackTopTitleView.RightClickListener() {
            @Override
            public void onRightClick(View v) {
                // The bell opens the message list when logged in and the login screen otherwise.
                // Either way the red dot is cleared.
                if (CommonUtil.isLogin())
                    MessageListActivity.startMessageListAty(MainActivity.this);
                else
                    MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                mNavTopBar.showRedDot(false);
            }
        });
        mNavTopBar.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mNavTopBar.setRightIconVisible(true);
        mNavTopBar.setRightIcon(R.mipmap.message);
        mNavTopBar.showRedDot(false);
    }

    private void initData() {
        mNavTopBar.setLeftIconVisible(false);
    }

    public static void startMainActivity(Context context, Bundle bundle) {
        context.startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(MAINACTIVITY_INTENT_BUNDLE, bundle)
        );
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }


    @Override
    public void onReselect(NavBottomButton navigationButton) {
        Fragment fr = navigationButton.getFragment();
        // Reselecting a tab is forwarded only to fragments that implement OnNavSelectedListener.
        if (fr != null && fr instanceof OnNavSelectedListener) {
            OnNavSelectedListener listener = (OnNavSelectedListener) fr;
            listener.onNavReSelected();
        }
    }

    @Override
    public void onBtnClick(String title, int pos) {
        // The stored position is read later by the back-click handler and by onPause.
        mSelectFragment = pos;
        if (mNavBar != null){
            mNavTopBar.setTitleText(title);
        }
        // Tabs 0 and 1 get the same bar. Every other position swaps the bell for the settings icon
        // on the left.
        if (pos == 0){
            mNavTopBar.setLeftIconVisible(false);
            mNavTopBar.setLeftTextVisible(false);
            mNavTopBar.setRightIconVisible(true);
            mNavTopBar.setRightIcon(R.mipmap.message);
        }else if (1 == pos){
            mNavTopBar.setLeftTextVisible(false);
            mNavTopBar.setLeftIconVisible(false);
            mNavTopBar.setRightIconVisible(true);
            mNavTopBar.setRightIcon(R.mipmap.message);
        }else {
            mNavTopBar.setLeftIconVisible(true);
            mNavTopBar.setLeftTextVisible(false);
            mNavTopBar.setLeftIcon(R.mipmap.setting_top);
            mNavTopBar.setRightIconVisible(false);
        }

    }

    @Override
    public void hasNewMessage() {
        super.hasNewMessage();
        mNavTopBar.showRedDot(true);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener stops IM callbacks from reaching the bar while the activity is
        // paused.
        IMNotificationHelper.setIMNotificationListener(null);
        // The isExist check keeps the position 1 set by the second back press: super.onBackPressed
        // then finishes and onPause runs with isExist still true, so 1 is not overwritten.
        if (CommonUtil.isLogin()&&!isExist){
            iTaskTourManager.getInstance().mainActivityFragmentPosition = mSelectFragment;
        }
    }

    @Override
    public void onDestroy() {
        PgyUpdateManager.unregister();
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        // The first press shows a toast and sets isExist; a background thread clears it after 2000
        // ms. A second press inside that window exits.
        if (!isExist){
            Toast.makeText(this,"再按一次退出程序 ",Toast.LENGTH_SHORT).show();
            isExist = true;
            new Thread(){
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }finally {
                        isExist = false;
                    }
                };
            }.start();
        }else{
            //下次打开应用的时候需要显示主页
            if (CommonUtil.isLogin())
                iTaskTourManager.getInstance().mainActivityFragmentPosition = 1;
            super.onBackPressed();
        }
    }
    /**
     * Each host is checked with its own if, so a URI with an unknown host does nothing apart from
     * the log line below.
     */
    public void paseScheme(Intent intent) {
        // Handled hosts: notification_message_center, notification_message_activity,
        // gototrip, createteam, invite, hxTrip
        if (intent != null){
            Uri uri = intent.getData();
            if (uri != null){
                if ("notification_message_center".equals(uri.getHost())) {
                    String tribeid = uri.getQueryParameter("tribeid");
                    // Without a tribeid the system message screen opens. Otherwise the id is
                    // stored under "bundle.tribe.id" for the message list.
                    if (TextUtils.isEmpty(tribeid)) {
                        startActivity(new Intent(this, SystemMessageActivity.class));
                    } else {
                        iTaskTourManager.getInstance().putBundleData("bundle.tribe.id", tribeid);
                        startActivity(new Intent(this, MessageListActivity.class));
                    }

                }
                if ("notification_message_activity".equals(uri.getHost())) {
                    final String tripid = uri.getQueryParameter("tripid");
                    if (!TextUtils.isEmpty(tripid)) {
                        // A separate listener keeps this response out of the activity's own
                        // onSuccess. Only when the user has a team (myTeamId > 0) are the trip and
                        // team stored in AppConfig and MessageActivity opened; errors and bad
                        // network are ignored.
                        HttpRequestHelper.getInstance().getTripDetail(tripid, new HttpRequestHelperListenr() {
                            @Override
                            public void onRequest(String url, boolean success) {

                            }

                            @Override
                            public void onSuccess(String response, String url, int actionId) {
                                TripBean bean = TasktourApplication.getGson().fromJson(response, TripBean.class);
                                long myTeamId = bean.getMyTeamId();
                                if (myTeamId > 0){
                                    AppConfig.getInstance().put("bundle.trip", bean);
                                    AppConfig.getInstance().put("bundle.my.team", bean.getMyTeam());
                                    MainActivity.this.startActivity(new Intent(MainActivity.this, MessageActivity.class));
                                }
                            }

                            @Override
                            public void onError(String errorMsg, String url, int actionId) {

                            }

                            @Override
                            public void onBadNetwork(String url) {

                            }
                        });
                    }
                }
                if("gototrip".equals(uri.getHost())){
                    String tripid = uri.getQueryParameter("tripid");
                    if (!TextUtils.isEmpty(tripid)) {
                        iTaskTourManager.getInstance().selectTrip = null;
                        iTaskTourManager.getInstance().putBundleData("bundle.trip.id", tripid);

                        String attribute = uri.getQueryParameter("attribute");
                        // A COMMON attribute opens the map screen; any other value, or none, opens
                        // the event detail screen.
                        if (attribute != null && "COMMON".equals(attribute)) {
                            Intent newintent = new Intent(this, UsualEventMapActivity.class);
                            iTaskTourManager.getInstance().putBundleData("bundle.trip.id", tripid);
                            startActivity(newintent);
                        } else {
                            EventDetailAty.startEventDetailAty(this);
                        }
                    }
                }
                Log.d("create team","main: scheme");
                if ("createteam".equals(uri.getHost())){
                    String tripid = uri.getQueryParameter("tripid");
                    // Long.valueOf throws NumberFormatException for a missing or non-numeric
                    // tripid, and the link is then dropped without a request.
                    try {
                        mainTripId = Long.valueOf(tripid);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // mBaseTripId is a base-class field set to the same trip before the detail
                    // request.
                    mBaseTripId = mainTripId;
                    // load the trip first, the team is created in onSuccess
                    HttpRequestHelper.getInstance().getTripDetail(""+mainTripId,this);
                }
                if ("invite".equals(uri.getHost())){
                    String tripid = uri.getQueryParameter("tripid");
                    String teamid = uri.getQueryParameter("teamid");
                    uri.getQueryParameter("tripname");
                    String teamname = uri.getQueryParameter("teamname");
                    String leadername = uri.getQueryParameter("leadername");
                    // Both tripid and teamid are required. Non-numeric ids end the method with no
                    // dialog, while teamname and leadername may be null.
                    if (!TextUtils.isEmpty(tripid)&&!TextUtils.isEmpty(teamid)){
                        MessageTeamBean teamBean = new MessageTeamBean();
                        try {
                            teamBean.setTripid(Long.valueOf(tripid));
                            teamBean.setTeamid(Long.valueOf(teamid));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        teamBean.setTeamname(teamname);
                        teamBean.createActionBean("invite");
                        teamBean.setLeadername(leadername);
                        showOfferDialog(teamBean);
                    }

                }
                if ("hxTrip".equals(uri.getHost())){
                    String tripid = uri.getQueryParameter("trip");
                    String userPhone = uri.getQueryParameter("user");
                    uri.getQueryParameter("source");
                    if (!TextUtils.isEmpty(tripid)&&!TextUtils.isEmpty(userPhone)){
                        // A logged-in user is logged out first. Otherwise mIsLogin is set so the
                        // next onResume skips login routing before opening the event detail.
                        if(CommonUtil.isLogin()){
                            logoutAndClear(tripid,userPhone);
                        }else{
                            mIsLogin = true;
                            goToEventDetail(tripid,userPhone);
                        }
                    }


                }
            }

        }


    }




    @Override
    protected void onUpdateData(Object bean) {
        super.onUpdateData(bean);
        if (mSelectFragment == 2){
        }
    }

    @Override
    public String getTripTribeID() {
        // Both tribe IDs are empty, and notifyViewUpdate ignores its argument: any IM update
        // lights the dot.
        return "";
    }

    @Override
    public String getTeamTribeID() {
        return "";
    }

    @Override
    public void notifyViewUpdate(String tribeId) {
        hasNewMessage();
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        // The URL prefix tells the two chained responses apart. In the code here, only the
        // createteam link asks for trip detail with this activity as listener.
        if (url.startsWith("api/mobile/trips/")){
            TripBean bean = TasktourApplication.getGson().fromJson(response, TripBean.class);
            // This equals "certification disabled, or user certified". With certification enabled
            // and an uncertified user, the identify dialog is shown instead of creating a team.
            if ((bean.isEnableCertification()&&CommonUtil.isCertificated())||!bean.isEnableCertification()){
                // The team name fills a string resource with the user's first name followed
                // directly by their id.
                String teamName = getString(R.string.team_auto_create_team_msg,UserInfoBean.getMyInfo().getFirstName()+UserInfoBean.getMyInfo().getId());
                HttpRequestHelper.getInstance().createTeam(teamName,bean.getId(),null,null,this);
            }else{
                showIdentifyDialog();
            }
        }else if (url.startsWith("api/mobile/teams/create/new")){
            if (mainTripId!=0){
                try {
                      JSONObject object = new JSONObject(response);
                        int errorCode = object.optInt("errorCode");
                        // Only -1 and -2 count as failures, each showing the server message or a
                        // fallback string. Any other code counts as success, including a missing
                        // errorCode, which optInt reads as 0.
                        if (errorCode == -1){
                            showAutoDismissDialog(object.optString("message" ,getString(R.string.team_create_fail)));
                        }else if (errorCode == -2){
                            showAutoDismissDialog(object.optString("message",getString(R.string.team_create_fail_white_list)));
                        }else{
                            // The id is copied and mainTripId cleared before the dialog, so later
                            // create responses are ignored.
                            long tripid = mainTripId;
                            mainTripId = 0;
                            createTeamSuccessDialog(tripid);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }
        }

    }
}
