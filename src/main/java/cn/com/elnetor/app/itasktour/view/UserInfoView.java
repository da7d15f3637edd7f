/*
 * Shows the user's header: avatar, nickname, level, score, badge and trip counts, plus a scan
 * button. initView inflates include_user_home, wires click handling and calls fillData. fillData
 * reads the stored UserInfoBean when CommonUtil reports a login; otherwise it blanks the fields
 * and shows the placeholder avatar. refreshData asks HttpRequestHelper for the account with this
 * view as the callback, and onSuccess repaints through fillData only for the user-client-infos
 * endpoint. Avatar taps open UserActivity, and scan taps go to the OnQrClickListener.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.UserActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

public class UserInfoView extends RelativeLayout
		implements View.OnClickListener, HttpRequestHelperListenr {

	private ImageView avatar;
	private TextView tvNickName;
	private TextView tvLevel;
	private TextView tvScore;

	private TextView badgeCount;
	private TextView eventCount;

	private Context mContext;
	private OnQrClickListener mOnQrClickListener;

	public UserInfoView(Context context) {
		this(context, null);
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}

	@TargetApi(21)
	public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		initView();
	}

	private void initView() {
		// attachToRoot true places the layout's views directly under this RelativeLayout, so
		// findViewById on this view finds them.
		LayoutInflater.from(mContext).inflate(R.layout.include_user_home, this, true);
		avatar = (ImageView) findViewById(R.id.avatar_home);
		findViewById(R.id.scan_home).setOnClickListener(this);
		badgeCount = (TextView) findViewById(R.id.tv_badge_count);
		eventCount = (TextView) findViewById(R.id.tv_event_count);

		avatar.setOnClickListener(this);
		badgeCount.setOnClickListener(this);
		eventCount.setOnClickListener(this);

		tvNickName = (TextView) findViewById(R.id.tv_nick_name_1);
		tvLevel = (TextView) findViewById(R.id.tv_user_level);
		tvScore = (TextView) findViewById(R.id.tv_user_score);

		fillData();
	}

	/**
	 * Public so callers can repaint after a login or logout. When logged in, it needs getMyInfo to
	 * return an object whose userDetail is non-null, since level and score are read from it.
	 */
	public void fillData() {
		boolean isLogin = CommonUtil.isLogin();
		if (isLogin) {
			UserInfoBean.getMyInfo();
			UserInfoBean info = UserInfoBean.getMyInfo();
			tvNickName.setText(info.firstName);
			// Concatenating with an empty string hands setText a String; a bare int passed to
			// setText would instead be looked up as a string resource id.
			badgeCount.setText("" + info.countBadges);
			eventCount.setText("" + info.countTrips);
			tvLevel.setText("Lv." + info.userDetail.level);
			tvScore.setText("" + info.userDetail.score);
			CommonUtil.showCircleNetImage(mContext, avatar, R.drawable.place_holder_avatar_65, info.avatar, null, 0);
		} else {
			tvNickName.setText("");
			// When logged out, the level keeps its "Lv." prefix with no number, while the other
			// text fields are emptied.
			tvLevel.setText("Lv.");
			tvScore.setText("");
			badgeCount.setText("");
			eventCount.setText("");
			CommonUtil.showLocalImage(mContext, avatar, R.drawable.place_holder_avatar_65);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.avatar_home:
				mContext.startActivity(new Intent(mContext, UserActivity.class));
				break;
			case R.id.scan_home:
				// Scan taps are ignored until setOnQrClickListener supplies a listener.
				if (mOnQrClickListener != null) {
					mOnQrClickListener.OnQrClick();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequest(String url, boolean isRequestStart) {

	}

	@Override
	public void onSuccess(String result, String url, int id) {
		// Responses from other endpoints are ignored. fillData reads UserInfoBean rather than
		// result, so the view shows whatever UserInfoBean holds when this runs.
		if (url.startsWith("api/mobile/user-client-infos")) {
			fillData();
		}
	}

	@Override
	public void onError(String result, String url, int id) {

	}

	@Override
	public void onBadNetwork(String url) {

	}

	public void setOnQrClickListener(OnQrClickListener listener) {
		mOnQrClickListener = listener;
	}

	/**
	 * Passes this view as the request listener, so the outcome arrives through the callbacks above
	 * rather than as a return value.
	 */
	public void refreshData() {
		HttpRequestHelper.getInstance().getAccount(this);
	}

	public interface OnQrClickListener {
		void OnQrClick();
	}
}
