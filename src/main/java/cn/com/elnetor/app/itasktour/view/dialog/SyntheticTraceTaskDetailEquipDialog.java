/*
 * Shows a full-screen dialog that animates a synthesis result once setData supplies an action. It
 * asks the server for the ingredient items and, separately, for the resulting equipment. The
 * ingredients pop in around a circle, spin and shrink into the centre, and a vibration and a
 * frame-by-frame light effect then lead into fading in the equipment panel, whose icon, label and
 * exchange badge are filled from the fetched EquipBean. setTripAndTeam must be called before
 * setData, because both requests need the trip and team. Tapping the icon opens a type-specific
 * viewer popup; closing that popup, the continue button or Back plays a shrink animation that
 * cancels the dialog, and while shown the dialog listens on EventBus for a use message that marks
 * the equipment as exchanged.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.PropActiveBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.FrameAnimator;
import cn.com.elnetor.app.itasktour.view.CircleLayout;
import cn.com.elnetor.app.itasktour.view.JzvdStdMp3;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.SpringScaleInterpolator;
import cn.jzvd.Jzvd;

import com.lxj.xpopup.core.BasePopupView;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class SyntheticTraceTaskDetailEquipDialog extends Dialog {
	private RelativeLayout relativeLayout;
	private ImageView light_effect_iv;

	public interface OnEquipItemClickListener {
		void OnEquipItemClick(String content);
	}

	private ImageView openEquipIv;
	private RelativeLayout rl;
	private ImageView continueIv, bg;
	private Context mContext;
	private TextView touchTv;
	private RelativeLayout equip_rl, icon_container;
	/**
	 * Holds the closing animation; once it has started, dismissAnimation returns at once, so
	 * repeated taps or Back presses do not restart it.
	 */
	private AnimationSet set;
	private TextView equip_action, change_equip_desc;
	/**
	 * Equipment parsed from the getTeamEquip reply; it stays null until that request succeeds, and
	 * showEquipIcon and updateDialog return early while it is null.
	 */
	private EquipBean mItem;
	private TripBean mTrip;
	private RelativeLayout rl_root;
	private ImageView package_icon, iv_new_equip_exchange;
	private TextView numTv;
	/**
	 * Count passed to the second constructor; a value above zero shows the count badge in setData
	 * and, together with isValid, the already-obtained note in showEquipIcon.
	 */
	private int equipNum;
	private CircleLayout circleLayout;
	private TeamInfoBean mTeam;
	private MessageTeamBean.ActionBean bean;
	private boolean isValid;
	/**
	 * Set true when the panel fade-in ends. The equipment request and the reveal animation can
	 * finish in either order: if the request lands first, showEquipIcon runs at the end of the
	 * fade; if it lands later, its own callback calls showEquipIcon.
	 */
	private boolean equipRlShown;

	public SyntheticTraceTaskDetailEquipDialog(Context context) {
		super(context, R.style.CustomeDialog);
		this.mContext = context;
		setCancelable(true);
		initViews();
	}


	/**
	 * Shrinks the content to a fifth of its size toward a pivot derived from
	 * TraceActivity.position (x scaled by 1.18, y by 1.05) while fading alpha to 0.8, then on end
	 * plays sound 19 and cancels the dialog. The set's 1000 ms duration is pushed down to both
	 * children, so it governs the alpha step as well.
	 */
	private void dismissAnimation() {
		// 播放消失动画
		if (null != set && set.hasStarted()) {
			return;
		}
		// The buttons are hidden before the shrink so their fade animations stop and they cannot
		// be tapped during the exit.
		openEquipIv.clearAnimation();
		continueIv.clearAnimation();
		openEquipIv.setVisibility(View.GONE);
		continueIv.setVisibility(View.GONE);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, TraceActivity.position[0] * 1.18f,
				TraceActivity.position[1] * 1.05f);
		scaleAnimation.setRepeatCount(0);
		scaleAnimation.setFillAfter(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
		alphaAnimation.setDuration(800);

		set = new AnimationSet(false);
		// fillAfter is off for the set, so the end state is handled in the listener instead: rl is
		// hidden before the dialog is cancelled.
		set.setFillAfter(false);

		set.addAnimation(scaleAnimation);
		set.addAnimation(alphaAnimation);
		set.setDuration(1000);

		rl.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				rl.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rl.setVisibility(View.GONE);
				// The sound and the cancel wait for the shrink to finish, so the dialog stays on
				// screen for the full second.
				SoundManager.getInstance(mContext).playSoundEffect(19);
				if (null != set) {
					set.cancel();
				}
				cancel();
			}
		});
	}

	/**
	 * Rounds to the nearest pixel: 57 dp at density 2.625 is 149.625; adding 0.5 and truncating
	 * gives 150.
	 */
	private int dp2px(float dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Runs from both constructors, so all view lookups and window setup are done before setData or
	 * show. It inflates the layout, caches its views and makes the window full-screen with a
	 * transparent background.
	 */
	private void initViews() {
		if (bean == null) {
			dismiss();
		}
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_synthetic_trace_task_detail_equip, null);
		this.setContentView(view);
		bg = (ImageView) view.findViewById(R.id.equip_bg);
		equip_action = (TextView) view.findViewById(R.id.equip_action);
		change_equip_desc = (TextView) view.findViewById(R.id.change_equip_desc);
		touchTv = (TextView) view.findViewById(R.id.touchTv);
		openEquipIv = (ImageView) view.findViewById(R.id.openEquipIv);
		continueIv = (ImageView) view.findViewById(R.id.continueIv);
		rl = (RelativeLayout) view.findViewById(R.id.rl);
		relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
		light_effect_iv = (ImageView) view.findViewById(R.id.light_effect_iv);
		equip_rl = (RelativeLayout) view.findViewById(R.id.equip_rl);
		icon_container = (RelativeLayout) view.findViewById(R.id.icon_container);
		iv_new_equip_exchange = (ImageView) view.findViewById(R.id.iv_new_equip_exchange);
		rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
		package_icon = (ImageView) view.findViewById(R.id.package_icon);
		numTv = (TextView) view.findViewById(R.id.numTv);
		CommonUtil.setViewBackground(mContext, icon_container, R.drawable.bg_item_package_selected);
		openEquipIv.setImageResource(R.drawable.button_ckdj);
		continueIv.setImageResource(R.drawable.button_srbb);


		// Stays hidden until the equipment panel finishes fading in; showEquipRl makes it visible
		// then.
		continueIv.setVisibility(View.GONE);
		continueIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAnimation();
			}
		});
		Window window = this.getWindow();
		// 设置窗口外部的透明度
		WindowManager.LayoutParams lap = window.getAttributes();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		window.setGravity(Gravity.CENTER | Gravity.TOP);
		// The window fills the screen and uses a transparent background, so only the layout's own
		// artwork shows.
		lap.width = WindowManager.LayoutParams.MATCH_PARENT;
		lap.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setAttributes(lap);
	}

	/**
	 * Types 1 to 4 open the video, audio, scroll and picture popups; types 0 and 5 have no case,
	 * so a tap does nothing for them. In each case the popup's close button dismisses the popup
	 * and then plays the closing animation, which ends this dialog too.
	 */
	private void openEquip() {
		switch (mItem.getIntType()) {
			case 1: {
				BasePopupView view = PopupUtils.showVideoEquipDialog(mContext, 2, mTrip, mItem, true);
				view.findViewById(R.id.tv_close).setOnClickListener(v -> {
					view.dismiss();
					dismissAnimation();
				});
				break;
			}
			case 2:
				BasePopupView finalView1 = PopupUtils.showAudioEquipDialog(mContext, 2, mTrip, mItem, true);
				finalView1.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Players are torn down only when the item has real content, meaning not
						// null, not the string "null" and not empty: all Jzvd players are released
						// and the waveform view is stopped and released before the popup closes.
						if (mItem.getContent() != null && !"null".equals(mItem.getContent())
								&& !"".equals(mItem.getContent())) {
							Jzvd.releaseAllVideos();
							JzvdStdMp3 jzStd = finalView1.findViewById(R.id.jz_video);
							if (jzStd.waveLineView != null) {
								jzStd.waveLineView.setVisibility(View.GONE);
								jzStd.waveLineView.stopAnim();
								jzStd.waveLineView.release();
							}
						}
						finalView1.dismiss();
						dismissAnimation();
					}
				});
				break;
			case 3: {
				BasePopupView view = PopupUtils.showScrollEquipDialog(mContext, 2, mTrip, mItem, true);
				view.findViewById(R.id.tv_close).setOnClickListener(v -> {
					view.dismiss();
					dismissAnimation();
				});
				break;
			}
			case 4: {
				BasePopupView view = PopupUtils.showPictureEquipDialog(mContext, 2, mTrip, mItem, true);
				view.findViewById(R.id.tv_close).setOnClickListener(v -> {
					view.dismiss();
					dismissAnimation();
				});
				break;
			}
		}
	}

	/**
	 * 播放合成成功光效
	 *
	 */
	private void playLightEffect() {
		// Plays the shock-wave frame animation on light_effect_iv with two callbacks: one starts
		// the equipment panel reveal, the other fades the light view out.
		FrameAnimator.animateResource(
				R.drawable.shock_wave_anim,        // 资源ID
				light_effect_iv,               // 目标ImageView
				() -> {
					showEquipRl();
				},
				() -> {
					AnimationHelper.animateAlpha(light_effect_iv, 100, 0);
				}
		);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
	}

	/**
	 * 设置透明状态栏
	 */
	private void setTranslucentStatus() {
		Window window = getWindow();
		// Lets content lay out under the status bar and paints the bar fully transparent, so the
		// full-screen artwork reaches the top edge.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(0x00000000);
	}

	/**
	 * Fills the revealed panel: the duplicate note, the heading, the cover image with a
	 * type-specific placeholder, the exchange badge and the click handlers. The note depends only
	 * on the constructor values, so it is set before the null checks, even when the item has not
	 * arrived yet.
	 */
	private void showEquipIcon() {
		if (equipNum > 0 && isValid) {
			change_equip_desc.setVisibility(View.VISIBLE);
			change_equip_desc.setText("您的队伍已获得，不会重复计算");
		} else {
			change_equip_desc.setVisibility(View.GONE);
		}
		if (mTrip == null || mItem == null || package_icon == null) {
			return;
		}
		equip_action.setText(getContext().getString(R.string.compound_new_equip));
		// Type 5 swaps the heading to the piece text; the other types keep the compound text set
		// above. An unmatched type loads no image but still gets the badge and the click handlers.
		switch (mItem.getIntType()) {
			case 0:
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
				break;
			case 1:
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
				break;
			case 2:
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
				break;
			case 3:
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
				break;
			case 4:
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
				break;
			case 5:
				equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(),null,-1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
				break;
		}
		showExchange();
		// Click handlers are attached only here, after mItem is known, so taps before the panel is
		// filled do nothing.
		openEquipIv.setOnClickListener(v -> openEquip());
		icon_container.setOnClickListener(v -> openEquip());
	}

	/**
	 * 显示装备背景
	 */
	private void showEquipRl() {
		// Waits 100 ms, then fades equip_rl in over 300 ms. At the end it marks the panel shown,
		// fades in the open and continue buttons over 500 ms, starts the endless background spin
		// and fills in the icon.
		equip_rl.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 透明动画
				Animation mAnimation = new AlphaAnimation(0, 1);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(300);
				mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				mAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						equip_rl.setVisibility(View.VISIBLE);
						equipRlShown = true;

						Animation inAnim1 =  AnimationHelper.createFadeAnimation(0, 1, 500);
						openEquipIv.startAnimation(inAnim1);
						continueIv.setVisibility(View.VISIBLE);
						continueIv.startAnimation(inAnim1);
						Animation rotate = AnimationHelper.createRotateAnimation(10000);
						// The background keeps rotating for as long as the dialog is shown.
						rotate.setRepeatCount(Animation.INFINITE);
						bg.startAnimation(rotate);

						equip_action.setVisibility(View.VISIBLE);
						showEquipIcon();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				equip_rl.startAnimation(mAnimation);
			}
		}, 100);
	}
	private void showExchange() {
		// The badge appears only for exchangeable items: active shows the not-exchanged image and
		// inactive the exchanged one. updateDialog sets active to false when a use message
		// arrives.
		if (mItem.canExchange) {
			if (mItem.active) {
				CommonUtil.showLocalImage(mContext, iv_new_equip_exchange, R.drawable.not_exchanged_small);
			} else {
				CommonUtil.showLocalImage(mContext, iv_new_equip_exchange, R.drawable.already_exchanged_small);
			}
			iv_new_equip_exchange.setVisibility(View.VISIBLE);
		} else {
			iv_new_equip_exchange.setVisibility(View.GONE);
		}
	}
	/******
	 * Dialog的生命周期
	 */

	@Override
	public void dismiss() {
		super.dismiss();
	}


	@Override
	public void onBackPressed() {
		dismissAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the register call in show, so the subscriber is released when the dialog
		// stops.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Picks the knapsack id: the first entry of getids when it has any, otherwise compoundid,
	 * which may be 0. With a non-zero id and both trip and team set, two independent requests
	 * start; otherwise only the count badge below is updated and nothing animates.
	 */
	public void setData(MessageTeamBean.ActionBean bean) {
		this.bean = bean;
		long knapsackId = 0;
		if (bean.getids != null && bean.getids.size() != 0) {
			knapsackId = bean.getids.get(0);
		} else {
			if (bean.compoundid == 0) {
				knapsackId = 0;
			} else {
				knapsackId = bean.compoundid;
			}
		}
		if (knapsackId != 0 && mTrip != null && mTeam != null) {
			HttpRequestHelper.getInstance().queryCompoundId(mTrip.getMyTripModelId(), knapsackId, new ApiCallback() {
				@Override
				public void onSuccess(String response, String path, int actionId) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only code 0 with a non-empty data array builds the circle; any other
						// reply, a JSON error, or the empty error callbacks leave the dialog
						// without the synthesis animation.
						if (jsonObject.optInt("code") == 0) {
							JSONArray data = jsonObject.optJSONArray("data");
							if (data != null && data.length() > 0) {
								// Circle of ingredient icons with a full 360 degree sweep starting
								// at 270 degrees, radius 260, and one slot per data entry.
								circleLayout = new CircleLayout(mContext);
								circleLayout.setSweepAngle(360);
								circleLayout.setStartAngle(270);
								circleLayout.setRadius(260);
								relativeLayout.addView(circleLayout);
								RelativeLayout.LayoutParams layoutParamss = (RelativeLayout.LayoutParams) circleLayout.getLayoutParams();
								layoutParamss.addRule(RelativeLayout.CENTER_IN_PARENT);
								circleLayout.setLayoutParams(layoutParamss);
								circleLayout.setMenuNum(data.length());
								for (int i = 0; i < data.length(); i++) {
									JSONObject object = (JSONObject) data.opt(i);
									// optString returns an empty string for a missing key, so a
									// missing coverImg takes the local-icon branch below.
									String type = object.optString("type");
									String coverimg = object.optString("coverImg");
									ImageView imageView = new ImageView(mContext);
									circleLayout.addView(imageView);
									ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
									imageLayoutParams.width = dp2px((float) 57);
									imageLayoutParams.height = dp2px((float) 57);
									imageView.setLayoutParams(imageLayoutParams);
									int icon = 0;
									// Server type names map to local placeholder icons; both VIDEO
									// and VEDIO count as video, and any unknown type falls back to
									// the integration icon.
									if ("TEXT".equals(type)) {
										icon = R.drawable.text_icon_56_x_32;
									} else if ("VIDEO".equals(type) || "VEDIO".equals(type)) {
										icon = R.drawable.video_icon_64_x_38;
									} else if ("IMAGE".equals(type)) {
										icon = R.drawable.picture_icon_45_x_50;
									} else if ("AUDIO".equals(type)) {
										icon = R.drawable.audio_53_x_33;
									} else if ("FRAGMENT".equals(type)) {
										icon = R.drawable.piece_icon_52_x_37;
									} else {
										icon = R.drawable.intergration_icon_57_3;
									}
									if ("".equals(coverimg) || "null".equals(coverimg)) {
										imageView.setImageResource(icon);
									} else {
										ImageLoader.loadRoundedImage(mContext, mTrip.getMyTripModelId(), imageView, CommonUtil.getImagePath(coverimg, null, -1), icon, icon, 0);
									}
									// Staggers the pop-ins across 2000 ms: item i starts after
									// i*2000/n ms and lasts 2000/n ms. With n = 4 the starts are
									// 0, 500, 1000 and 1500 ms, each lasting 500 ms, so the last
									// one ends at 2000 ms, just as the merge begins.
									circleLayout.postDelayed(() -> {
										ScaleAnimation scaleAnimation = new ScaleAnimation(
												0.0f, 1.0f, 0.0f, 1.0f,
												ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
												ScaleAnimation.RELATIVE_TO_SELF, 0.5f
										);
										AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
										AnimationSet animationSet = new AnimationSet(true);
										animationSet.addAnimation(scaleAnimation);
										animationSet.addAnimation(alphaAnimation);
										animationSet.setDuration(2000 / data.length());
										animationSet.setInterpolator(new SpringScaleInterpolator(0.4f));
										animationSet.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
												//目录出现播放声音
												SoundManager.getInstance(mContext).playSoundEffect(22);
											}

											@Override
											public void onAnimationEnd(Animation animation) {
											}

											@Override
											public void onAnimationRepeat(Animation animation) {
											}
										});
										imageView.startAnimation(animationSet);
									}, i * 2000L / data.length());
								}
								// After 2000 ms, when the pop-ins are done, the icons merge: the
								// container spins once and shrinks to zero over 800 ms while each
								// icon spins the opposite way, so the icons keep their upright
								// orientation as they collapse.
								relativeLayout.postDelayed(() -> {

									// 创建多个属性动画
									AnimatorSet animatorSet = new AnimatorSet();
									List<Animator> arrayList = new LinkedList<Animator>();
									for (int i = 0; i < circleLayout.getChildCount(); i++) {
										ObjectAnimator openRound = ObjectAnimator.ofFloat(circleLayout.getChildAt(i), "rotation", new float[]{0F, -360F});
										arrayList.add(openRound);
									}
									float fromX = 1.0F;
									float toX = 0.0F;
									float fromY = 1.0F;
									float toY = 0.0F;
									float roundStart = 0.0F;
									float roundEnd = 360.0F;
									ObjectAnimator scaleX = ObjectAnimator.ofFloat(relativeLayout, "scaleX", new float[]{fromX, toX});
									ObjectAnimator scaleY = ObjectAnimator.ofFloat(relativeLayout, "scaleY", new float[]{fromY, toY});
									ObjectAnimator rotation = ObjectAnimator.ofFloat(relativeLayout, "rotation", new float[]{roundStart, roundEnd});
									arrayList.add(scaleX);
									arrayList.add(scaleY);
									arrayList.add(rotation);
									animatorSet.playTogether(arrayList);
									animatorSet.setDuration(800);
									animatorSet.setInterpolator(new LinearInterpolator());
									animatorSet.addListener(new Animator.AnimatorListener() {
										@Override
										public void onAnimationStart(Animator animation) {
											// 卡牌合成中
											SoundManager.getInstance(mContext).playSoundEffect(26);
										}

										@Override
										public void onAnimationEnd(Animator animation) {
											// When the merge ends, the emptied container is
											// hidden, the phone vibrates for 300 ms, and the light
											// effect chains into the panel reveal.
											relativeLayout.setVisibility(View.INVISIBLE);
											//手机震动
											Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
											vibrator.vibrate(300);

											//光效
											playLightEffect();

										}

										@Override
										public void onAnimationCancel(Animator animation) {

										}

										@Override
										public void onAnimationRepeat(Animator animation) {

										}
									});
									animatorSet.start();
								}, 2000);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String msg, String path, int actionId) {

				}

				@Override
				public void onBadNetwork(String path) {

				}

				@Override
				public void onRequest(String path, boolean sent, boolean showProgress) {

				}
			});

			// Parses the whole response as an EquipBean. If the panel has already faded in, this
			// callback fills the icon now; otherwise showEquipIcon runs when the fade ends.
			HttpRequestHelper.getInstance().getTeamEquip(mTrip, mTeam, knapsackId, new ApiCallback() {
				@Override
				public void onSuccess(String response, String path, int actionId) {
					mItem = TasktourApplication.getGson().fromJson(response, EquipBean.class);
					if (equipRlShown) {
						showEquipIcon();
					}
				}

				@Override
				public void onError(String msg, String path, int actionId) {

				}

				@Override
				public void onBadNetwork(String path) {

				}

				@Override
				public void onRequest(String path, boolean sent, boolean showProgress) {

				}
			});
		}



		// The count badge reflects the constructor value and is set even when no request is made;
		// zero hides it.
		if (equipNum == 0) {
			numTv.setVisibility(View.GONE);
		} else {
			numTv.setVisibility(View.VISIBLE);
			numTv.setText(String.valueOf(equipNum));
		}
	}

	/**
	 * Must be called before setData: without both values setData skips its requests, and
	 * updateDialog reads ids from the trip.
	 */
	public void setTripAndTeam(TripBean trip, TeamInfoBean team) {
		this.mTrip = trip;
		this.mTeam = team;
	}

	/**
	 * Variant that carries the item count and validity flag for the badge and the duplicate note;
	 * the one-argument constructor leaves them at 0 and false, so neither appears.
	 */
	public SyntheticTraceTaskDetailEquipDialog(Context context, int equipNum, boolean isValid) {
		super(context, R.style.CustomeDialog);
		this.mContext = context;
		this.equipNum = equipNum;
		this.isValid = isValid;
		setCancelable(true);
		initViews();
	}

	@Override
	public void show() {
		super.show();
		// Registering here and unregistering in onStop limits updateDialog to the time the dialog
		// is on screen.
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateDialog(PropActiveBean action) {
		if (mItem == null) {
			return;
		}
		if ((action.getMsg() + "/").startsWith("api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + mItem.id + "/")) {
			// Marks the item as used, so any later showExchange call also shows the exchanged
			// badge.
			mItem.active = false;
			if (mItem.canExchange) {
				CommonUtil.showLocalImage(mContext, iv_new_equip_exchange, R.drawable.already_exchanged_small);
				iv_new_equip_exchange.setVisibility(View.VISIBLE);
			} else {
				iv_new_equip_exchange.setVisibility(View.GONE);
			}
		}
	}

}
