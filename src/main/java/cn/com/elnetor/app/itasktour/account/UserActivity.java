/*
 * Shows the logged-in user's profile (nickname, gender, birthday, city, signature and avatar) and
 * lets the user edit and save it. initView finds the views, wires the listeners, then calls
 * bindUserInfo to fill them from the cached UserInfoBean. The gender, birthday and city pickers
 * write their results straight into the text views. Saving reads those views back and sends a JSON
 * body through HttpRequestHelper, with this activity as callback. When onSuccess sees errorCode 0,
 * it copies the same view values into the cached bean and finishes. The birthday text holds the
 * date and a star sign separated by two spaces, and both the save path and the cache path split on
 * that separator.
 */
package cn.com.elnetor.app.itasktour.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.CityPickerTask;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.StateButton;
import cn.com.elnetor.app.itasktour.view.pickers.entity.City;
import cn.com.elnetor.app.itasktour.view.pickers.entity.County;
import cn.com.elnetor.app.itasktour.view.pickers.entity.Province;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnSingleWheelListener;
import cn.com.elnetor.app.itasktour.view.pickers.picker.DatePicker;
import cn.com.elnetor.app.itasktour.view.pickers.picker.SinglePicker;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

/**
 * 个人信息界面
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    //gender、birth、city 选择布局
    private RelativeLayout genderLayout, birthLayout, cityLayout, avatarLayout;
    //用户头像
    private CircleImageView avatarImage;
    //性别、生日、城市显示布局
    private TextView genderText, birthText, cityText;
    //昵称编辑布局
    private EditText nicknameEdit;
    //保存按钮
    private StateButton saveButton;
    private ImageView arrowImage;
    /**
     * Single-line field filled from user.singName and sent back under the "singName" key.
     */
    private EditText signatureEdit;
    //生日-日期
    private String birthDate;

    /**
     * Fills every field only when logged in; otherwise it clears the text fields. The avatar load
     * and border colour run in both branches.
     */
    private void bindUserInfo() {
        boolean isLogin = CommonUtil.isLogin();
        UserInfoBean user = UserInfoBean.getMyInfo();
        if (isLogin) {
            //性别
            genderText.setText(user.gender);
            //生日
            String birth = user.userDetail.birth;
            // Only the date part before "T" is kept and given a fixed 08:00:00 time, so
            // "1990-10-14T08:00:00" goes to formatDate as "1990-10-14 08:00:00".
            if (!TextUtils.isEmpty(birth)) {
                String str = birth.toString();
                if (!TextUtils.isEmpty(str)) {
                    String date = StringUtils.formatDate(str.split("T")[0] + " 08:00:00");
                    // The sign is computed from the raw cached string, not from the formatted
                    // date.
                    String sign = DateUtils.getConstellation(str);
                    // The two-space separator is what saveUserInfo and updateCachedInfo split on
                    // to recover the date.
                    birthText.setText(date + "  " + sign);
                }
            }
            //昵称
            nicknameEdit.setText(user.firstName);

            //所在城市
            cityText.setText(user.userDetail.city);
            signatureEdit.setText(user.singName);
            //设置光标位置
            nicknameEdit.setSelection(nicknameEdit.getText().length());
            signatureEdit.setSelection(signatureEdit.getText().length());
        } else {
            genderText.setText("");
            nicknameEdit.setText("");
            cityText.setText("");
            signatureEdit.setText("");
        }
        //获取头像
        Glide.with(this)
                .load(CommonUtil.getImagePath(user.getAvatar(), null, -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatarImage);
        // The border turns grey when the cached avatar field is empty and the placeholder shows,
        // and white when there is a picture.
        if (StringUtils.isEmpty(user.avatar)) {
            avatarImage.setBorderColor(getColor(R.color.grey_E4E4E4));
        } else {
            avatarImage.setBorderColor(getColor(R.color.white));
        }
    }

    //返回所在城市
    private String formatAddress(Province province, City city, County county) {
        // A null county adds nothing, and a province or city named "其他" is dropped. The parts are
        // joined with no separator, so province "其他" with city X gives just X.
        String cid = county == null ? "" : county.getAreaName();
        return ("其他".equals(province.getAreaName()) ? "" : province.getAreaName()) +
                ("其他".equals(city.getAreaName()) ? "" : city.getAreaName()) + cid;
    }

    /**
     * Shows the cursor on press and returns false so the EditText still gets the touch for focus
     * and the keyboard. onTouchEvent hides the cursor again.
     */
    private boolean onNicknameTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            nicknameEdit.setCursorVisible(true);
        }
        return false;
    }

    //获取头像信息
    private void loadAvatar() {
        // Same avatar logic as bindUserInfo. Called from onResume so that the picture shows any
        // change made on the avatar screen.
        UserInfoBean user = UserInfoBean.getMyInfo();
        //获取头像
        Glide.with(this)
                .load(CommonUtil.getImagePath(user.getAvatar(), null, -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatarImage);
        if (StringUtils.isEmpty(user.avatar)) {
            avatarImage.setBorderColor(getColor(R.color.grey_E4E4E4));
        } else {
            avatarImage.setBorderColor(getColor(R.color.white));
        }
    }

    //保存用户个人信息
    private void saveUserInfo() {
        //去空格
        String nickName = nicknameEdit.getText().toString().trim();
        String gender = genderText.getText().toString().trim();
        String birth = birthText.getText().toString().trim();
        String city = cityText.getText().toString().trim();
        String signature = signatureEdit.getText().toString().trim();
        // An empty or all-space nickname stops the save with a toast and no request is sent.
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.show(getString(R.string.nick_name_error_message));
        } else {
            //生日
            birth = birth.split("  ")[0];
            // Body shape is firstName, gender and singName at the top level, with birth and city
            // nested under userDetail. The split above turns "1990-10-14  sign" into "1990-10-14",
            // and an empty birthday stays empty.
            JSONObject jsonObject = new JSONObject();
            JSONObject userDetailJson = new JSONObject();
            try {
                //昵称
                jsonObject.put("firstName", nickName);
                //性别
                jsonObject.put("gender", gender);
                //签名
                jsonObject.put("singName", signature);
                //生日
                userDetailJson.put("birth", birth);
                //城市
                userDetailJson.put("city", city);
                jsonObject.put("userDetail", userDetailJson);
            } catch (JSONException e) {
                // A failed put is only logged and the request below is still sent.
                e.printStackTrace();
            }
            // The reply arrives in onSuccess or onError on this activity. The cached bean is
            // untouched until a successful reply.
            HttpRequestHelper.getInstance().updateUserInfo(UserInfoBean.getMyInfo().id, jsonObject, this);
        }
    }

    //更新缓存
    private void updateCachedInfo() {
        //去空格
        String nickName = nicknameEdit.getText().toString().trim();
        // Reads the views again when the reply arrives rather than reusing the values that were
        // sent.
        String gender = genderText.getText().toString().trim();
        String birth = birthText.getText().toString().trim();
        String city = cityText.getText().toString().trim();
        String signature = signatureEdit.getText().toString().trim();
        //生日
        birth = birth.split("  ")[0];
        UserInfoBean user = UserInfoBean.getMyInfo();
        //昵称
        user.firstName = nickName;
        user.gender = gender;
        // Stores the date with a fixed time appended, so "1990-10-14" is cached as
        // "1990-10-14T08:00:00". An empty birthday stays empty.
        user.userDetail.birth = TextUtils.isEmpty(birth) ? "" : birth + "T08:00:00";
        user.userDetail.city = city;
        user.singName = signature;
    }

    /**
     * Must run after setContentView. bindUserInfo is called last, after all views and listeners
     * exist.
     */
    private void initView() {
        genderLayout = (RelativeLayout) findViewById(R.id.rl_setting_info_gender);
        birthLayout = (RelativeLayout) findViewById(R.id.rl_setting_info_birth);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_setting_info_city);
        avatarLayout = (RelativeLayout) findViewById(R.id.avatar_rl);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        //用户信息
        avatarImage = (CircleImageView) findViewById(R.id.iv_user_info_avatar);
        genderText = (TextView) findViewById(R.id.tv_setting_info_gender);
        nicknameEdit = (EditText) findViewById(R.id.tv_setting_nickname);
        birthText = (TextView) findViewById(R.id.tv_setting_info_birth);
        cityText = (TextView) findViewById(R.id.tv_setting_info_city);
        //保存按钮
        saveButton = (StateButton) findViewById(R.id.btn_setting_save);
        signatureEdit = (EditText) findViewById(R.id.tv_setting_info_signature);
        //顶部返回按钮
        BackTopTitleView titleView = (BackTopTitleView) findViewById(R.id.top_bar);

        //设置点击监听
        saveButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        arrowImage.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);

        //设置返回按钮监听
        titleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                UserActivity.this.finish();
            }
        });
        nicknameEdit.setOnTouchListener((view, event) -> this.onNicknameTouch(view, event));
        // Caps the nickname at 13 characters, including pasted text.
        nicknameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit that leaves 13 characters. Because bindUserInfo runs after
                // this watcher is added, a 13-character cached nickname also shows the toast on
                // open.
                if (s.length() >= 13) {
                    ToastUtil.show(getString(R.string.already_most_letter));
                }
            }
        });
        //显示用户信息
        bindUserInfo();
        //昵称编辑设置只能单行
        nicknameEdit.setSingleLine();
        // Both edit fields are made single-line, so the Enter key adds no newlines to the saved
        // values.
        signatureEdit.setSingleLine();
    }

    /**
     * 显示城市选择器
     */
    public void showCityPicker() {
        // Loads the address data through CityPickerTask, which is started by execute. The county
        // column is hidden, and formatAddress treats a null county as empty.
        CityPickerTask task = new CityPickerTask(this);
        task.setHideProvince(false);
        task.setHideCounty(true);
        task.setListener(new CityPickerTask.AddressLoadListener() {
            @Override
            public void onEmpty() {
                // Shown when the address data could not be loaded. The city text stays as it was.
                ToastUtil.show("数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                cityText.setText(formatAddress(province, city, county));
            }
        });
        task.execute();
    }

    /**
     * 显示性别选择器
     */
    public void showGenderPicker() {
        // Two fixed options with the second one preselected by index 1. The list does not loop.
        List<String> data = new ArrayList<>();
        data.add("男");
        data.add("女");
        SinglePicker<String> picker = new SinglePicker<>(this, data);
        picker.setCanLoop(false);
        picker.setLineVisible(true);
        picker.setShadowVisible(true);
        picker.setTextSize(20);
        picker.setSelectedIndex(1);
        picker.setWheelModeEnable(true);
        picker.setWeightEnable(true);
        picker.setWeightWidth(1);
        // Colours are ARGB ints with full alpha.
        picker.setSelectedTextColor(0xFF50E3C2);
        picker.setUnSelectedTextColor(0xFF5E7893);
        picker.setOnSingleWheelListener(new OnSingleWheelListener() {
            @Override
            public void onWheeled(int index, String item) {

            }
        });
        // Only a confirmed pick changes genderText. Scrolling the wheel alone does nothing.
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                genderText.setText(item);
            }
        });
        picker.show();
    }

    /**
     * 显示生日选择器
     */
    public void showBirthPicker() {
        // Dates are limited to the range set below, and the picker opens on 1990-10-14 whatever
        // birthday is shown.
        DatePicker picker = new DatePicker(this);
        picker.setLineVisible(false);
        picker.setShadowVisible(true);
        picker.setCanLoop(false);
        picker.setWheelModeEnable(true);
        picker.setTopPadding(15);
        picker.setRangeStart(1949, 8, 29);
        picker.setRangeEnd(2017, 1, 1);
        picker.setSelectedItem(1990, 10, 14);
        picker.setWeightEnable(true);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Keeps the date in the field and in the text. The sign is computed from the date
                // with a midnight time appended.
                birthDate = year + "-" + month + "-" + day;
                String sign = DateUtils.getConstellation(birthDate + " 00:00:00");
                birthText.setText(birthDate + "  " + sign);
            }
        });
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
            }

            @Override
            public void onMonthWheeled(int index, String month) {
            }

            @Override
            public void onDayWheeled(int index, String day) {
                // Only the day wheel refreshes the title, combining the current year and month
                // with the new day.
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show();
    }

    @Override
    public void onClick(View v) {
        // The avatar row and the arrow both open the avatar screen with the full image path. The
        // avatar image's own clicks reach the default branch and do nothing.
        switch (v.getId()) {
            case R.id.btn_setting_save://保存
                saveUserInfo();
                break;
            case R.id.rl_setting_info_gender:
                showGenderPicker();
                break;
            case R.id.rl_setting_info_birth:
                showBirthPicker();
                break;
            case R.id.rl_setting_info_city:
                showCityPicker();
                break;
            case R.id.avatar_rl:
            case R.id.iv_arrow:
                //进入头像页面
                MyAvatarActivity.start(this, CommonUtil.getImagePath(UserInfoBean.getMyInfo().avatar, null, -1));
                break;
            default://do nothing
                break;
        }
    }

    /**
     * The layout must be set before initView looks up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
    }

    /**
     * Any failed request shows a generic failure toast. Views and cache keep their current values.
     */
    @Override
    public void onError(String body, String requestUrl, int flag) {
        super.onError(body, requestUrl, flag);
        ToastUtil.show(getString(R.string.modify_error_message));
    }

    /**
     * Reloads the avatar 200 ms after every resume, including the first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        avatarImage.postDelayed(() -> loadAvatar(), 200);
    }

    /**
     * Only replies whose URL starts with the user-info path are handled. The server message is
     * shown whatever the code.
     */
    @Override
    public void onSuccess(String body, String requestUrl, int flag) {
        super.onSuccess(body, requestUrl, flag);
        if (requestUrl.startsWith("api/mobile/usersinfo")) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                // A missing errorCode reads as 0 through optInt and so counts as success.
                int code = jsonObject.optInt("errorCode");
                String msg = jsonObject.optString("message");
                ToastUtil.show(msg);
                if (code == 0) {
                    updateCachedInfo();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets only touches that no view consumed. A press outside the fields hides the keyboard of
     * the focused view and the nickname cursor.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  //处理手势按下事件
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
                nicknameEdit.setCursorVisible(false);
            }
        }
        return super.onTouchEvent(event);
    }

}
