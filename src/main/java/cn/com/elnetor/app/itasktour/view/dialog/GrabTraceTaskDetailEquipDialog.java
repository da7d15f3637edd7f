/*
 * Shows a full-screen reveal of an equipment item that a team has just received or compounded.
 * Construction builds the views, starts a spinning background and staged fade-ins, and sizes the
 * window to the screen. setTripAndTeam has to come before setData, because setData only fetches
 * the item when both the trip and the team are set. A successful fetch feeds showEquipIcon, which
 * picks the icon, label and sound and wires the open button and icon to openEquip, which shows a
 * popup for the item's type. The back key, the continue button, popup close buttons and fetch
 * errors all close through dismissAnimation, and while shown the dialog listens on EventBus for
 * use messages that mark the item inactive.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.PropActiveBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.JzvdStdMp3;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.jzvd.Jzvd;

import com.lxj.xpopup.core.BasePopupView;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class GrabTraceTaskDetailEquipDialog extends Dialog {

	/**
	 * Context from the constructor, used for toasts, sounds, popups and image loading.
	 */
	private Context mContext;

	private RelativeLayout rl;

	private TextView change_equip_desc;

	private EquipBean mItem;

	/**
	 * Count for the badge: zero hides numTv, and a value above zero together with isValid shows
	 * the notice line in showEquipIcon.
	 */
	private int equipNum;

	private ImageView openEquipIv, continueIv, iv_new_equip_exchange, package_icon;

	private TextView touchTv, equip_action, numTv;

	private ImageView bg;

	private RelativeLayout rl_root, icon_container;

	/**
	 * Leaves equipNum at 0 and isValid false, so the badge is hidden and the notice line never
	 * shows.
	 */
	public GrabTraceTaskDetailEquipDialog(Context ctx) {
		super(ctx, R.style.CustomeDialog);
		this.mContext = ctx;
		// Back presses do not cancel directly because onBackPressed is overridden to run the exit
		// animation.
		setCancelable(true);
		initViews();
	}

	public GrabTraceTaskDetailEquipDialog(Context ctx, int equipNum, boolean valid) {
		super(ctx, R.style.CustomeDialog);
		this.mContext = ctx;
		this.equipNum = equipNum;
		this.isValid = valid;
		setCancelable(true);
		initViews();
	}

	public interface OnEquipItemClickListener {
		void OnEquipItemClick(String result);
	}


	/**
	 * Closes the dialog with an animation rather than at once. If an exit set has already started
	 * it returns, so repeated taps or back presses do not restart it. The buttons are hidden, then
	 * rl scales from full size to 0.2 while fading to 0.8 alpha. The set's 1000 ms duration is
	 * pushed down to both child animations, replacing the 800 ms given to the alpha.
	 */
	private void dismissAnimation() {
		if (set != null && set.hasStarted()) {
			return;
		}
		openEquipIv.clearAnimation();
		continueIv.clearAnimation();
		openEquipIv.setVisibility(View.GONE);
		continueIv.setVisibility(View.GONE);
		Animation alphaAnimation = new AlphaAnimation(1, 0.8f);
		alphaAnimation.setDuration(800);
		float scaleXY_ = 0.2f;
		// The pivot is in pixels relative to rl; for example, position (100, 200) gives a pivot at
		// (118, 210).
		Animation scaleAnimation = new ScaleAnimation(1.0f, scaleXY_, 1.0f, scaleXY_, GrabTraceActivity.position[0] * 1.18f, GrabTraceActivity.position[1] * 1.05f);
		scaleAnimation.setRepeatCount(0);
		scaleAnimation.setFillAfter(true);

		// Stored in the field so the guard at the top can detect an exit already in progress.
		set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(scaleAnimation);
		set.addAnimation(alphaAnimation);
		set.setDuration(1000);

		rl.startAnimation(set);
		// Attaching the listener after startAnimation still catches onAnimationStart, because the
		// animation only begins on the next drawn frame.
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
				// rl is hidden so it does not jump back to full size, since the set does not keep
				// its end state. cancel() then dismisses the dialog, which runs onStop and
				// unregisters from EventBus.
				rl.setVisibility(View.GONE);
				SoundManager.getInstance(mContext).playSoundEffect(19);
				if (set != null) {
					set.cancel();
				}
				cancel();
			}

		});
	}

	/**
	 * Last action passed to setData; a nonzero compoundid makes showEquipIcon use the compound
	 * label and sound.
	 */
	private MessageTeamBean.ActionBean bean;

	/**
	 * Uses the first id in getids if there is one, otherwise compoundid. An id of 0 means there is
	 * nothing to fetch. Errors (whose message the helper shows) and bad network close the dialog. The
	 * count badge is set whether or not the fetch succeeds.
	 */
	public void setData(MessageTeamBean.ActionBean mesListResponse) {
		bean = mesListResponse;
		// the first received equipment id, else the compound id
		long itemId =0;
		if(mesListResponse.getids!=null&&mesListResponse.getids.size()!=0){
			itemId =  mesListResponse.getids.get(0);
		}else{
			if(mesListResponse.compoundid!=0){
				itemId = mesListResponse.compoundid;
			}
		}

		// Without a trip or team no request is made, so the dialog keeps its construction state
		// with no item and no open action.
		if (itemId != 0&&mTrip!=null&&mTeam!=null) {
			HttpRequestHelper.getInstance().getTeamEquip(mTrip, mTeam,
					itemId,
					new ApiCallback() {
						@Override
						public void onSuccess(String data, String msg, int code) {
							// The parsed item is kept in mItem, which showEquipIcon, openEquip,
							// showExchange and updateDialog all read.
							mItem = TasktourApplication.getGson().fromJson(data, EquipBean.class);
							showEquipIcon();
						}

						@Override
						public void onError(String errCode, String errMsg, int id) {
							dismissAnimation();
						}

						@Override
						public void onBadNetwork(String errMsg) {
							Toast.makeText(mContext, R.string.network_bad, Toast.LENGTH_SHORT).show();
							dismissAnimation();
						}

						@Override
						public void onRequest(String path, boolean isMsg, boolean isCompound) {

						}
					});
		}

		if (equipNum == 0) {
			numTv.setVisibility(View.GONE);
		} else {
			numTv.setVisibility(View.VISIBLE);
			numTv.setText(String.valueOf(equipNum));
		}
	}

	/**
	 * Runs from both constructors, before any trip, team or item exists, so the showEquipIcon call
	 * below only sets the notice line and returns.
	 */
	private void initViews() {

		if (bean == null) {
			dismiss();
		}
		View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_trace_task_detail_equip, null);
		 setContentView(v);

		bg = v.findViewById(R.id.equip_bg);
		equip_action = v.findViewById(R.id.equip_action);
		change_equip_desc = v.findViewById(R.id.change_equip_desc);
		touchTv = v.findViewById(R.id.touchTv);
		openEquipIv = v.findViewById(R.id.openEquipIv);
		continueIv = v.findViewById(R.id.continueIv);
		rl = v.findViewById(R.id.rl);
		icon_container = v.findViewById(R.id.icon_container);
		iv_new_equip_exchange = v.findViewById(R.id.iv_new_equip_exchange);
		rl_root = v.findViewById(R.id.rl_root);
		package_icon = v.findViewById(R.id.package_icon);
		numTv = v.findViewById(R.id.numTv);

		CommonUtil.setViewBackground( mContext ,icon_container , R.drawable.bg_item_package_selected) ;

		openEquipIv.setImageResource(R.drawable.button_ckdj);
		continueIv.setImageResource(R.drawable.button_srbb);
		// The continue button stays hidden until the delayed fade-in makes it visible.
		continueIv.setVisibility(View.GONE);

		continueIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAnimation();
			}
		});

		// Repeats forever, so the background keeps turning for as long as the dialog is open.
		Animation rotateAnimation = AnimationHelper.createRotateAnimation(10000) ;
		rotateAnimation.setRepeatCount(Animation.INFINITE);

		bg.startAnimation(rotateAnimation);

		AnimationHelper.fadeInSlideWithListener(rl  , 700 , 0 , null , 0.2f);

		// Both buttons fade in 700 ms after construction and share one animation object, so they
		// appear together.
		openEquipIv.postDelayed(()->{
			Animation animation = AnimationHelper.createFadeAnimation(0, 1.0f, 500);
			openEquipIv.startAnimation(animation);
			continueIv.setVisibility(View.VISIBLE);
			continueIv.startAnimation(animation);
		} , 700);

		equip_action.setVisibility(View.VISIBLE);

		showEquipIcon();

		Window window = getWindow();
		 WindowManager.LayoutParams params = window.getAttributes();
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

		// Fills the screen with a transparent window background, so only the layout's own content
		// is drawn.
		window.setGravity(Gravity.TOP | Gravity.CENTER);

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setAttributes(params);
	}

	/**
	 * Opens the popup for the item's type: 1 video, 2 audio, 3 text, 4 picture. Types 0 and 5, and
	 * any other value, open nothing. In each popup the close view dismisses the popup first and
	 * then starts the dialog's exit animation. It is only reachable once mItem is set, because the
	 * click listeners are wired after the null checks in showEquipIcon.
	 */
	private void openEquip() {

		switch (mItem.getIntType()) {
			case 1:

				BasePopupView popupView = PopupUtils.showVideoEquipDialog(mContext, 3, mTrip, mItem , true);
				View close = popupView.findViewById(R.id.tv_close);
				close.setOnClickListener(v -> {
					popupView.dismiss();
					dismissAnimation();
				});
				break;
			case 2:

				BasePopupView audioPopupView = PopupUtils.showAudioEquipDialog(mContext, 3, mTrip, mItem , true);
				audioPopupView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only when the item has real content (not null, the text "null" or empty)
						// are the players and the wave line view released before the popup closes.
						if (mItem.getContent() != null && !"null".equals(mItem.getContent()) && !"".equals(mItem.getContent())) {
							Jzvd.releaseAllVideos();
							JzvdStdMp3 jzvdStdMp3 = audioPopupView.findViewById(R.id.jz_video);
							View mWaveLineView=jzvdStdMp3.waveLineView;
							if (mWaveLineView != null) {
								mWaveLineView.setVisibility(View.GONE);
								jzvdStdMp3.waveLineView.stopAnim();
								jzvdStdMp3.waveLineView.release();
							}
						}
						audioPopupView.dismiss();
						dismissAnimation();
					}
				});

				break;
			case 3:

				BasePopupView pop = PopupUtils.showScrollEquipDialog(mContext, 3, mTrip, mItem , true);
				View closeTv = pop.findViewById(R.id.tv_close);
				closeTv.setOnClickListener(v -> {
					pop.dismiss();
					dismissAnimation();
				});

				break;
			case 4:

				BasePopupView imgPop = PopupUtils.showPictureEquipDialog(mContext, 3, mTrip, mItem , true);

				View clz = imgPop.findViewById(R.id.tv_close);
				clz.setOnClickListener(v -> {
					imgPop.dismiss();
					dismissAnimation();
				});

				break;
		}
	}

	/**
	 * Replaces the default cancel with the exit animation; a second press while it runs hits the
	 * guard in dismissAnimation.
	 */
	@Override
	public void onBackPressed() {
		dismissAnimation();
	}

	/**
	 * Lets content lay out under the status bar and makes the bar transparent; called from
	 * onCreate, when the window exists.
	 */
	private void setTranslucentStatus() {
		Window window = getWindow();
		View decorView = window.getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();

	}


	/**
	 * Paired with the EventBus.getDefault().register(this) call in show. Dialog.onStop runs on every dismissal.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Exit animation; once it has started, further close requests are ignored.
	 */
	private AnimationSet set;

	/**
	 * Together with equipNum above zero, this shows the notice line.
	 */
	private boolean isValid;

	/**
	 * Runs twice: during construction, where only the notice line is set, and after a successful
	 * fetch. It returns early until mTrip and mItem exist. Types 0 to 5 each load the cover image
	 * over their own placeholder, and type 5 also switches the label to the piece text. Any other
	 * type loads no image but still gets the label, sound, exchange mark and click wiring.
	 */
	private void showEquipIcon() {
		if (equipNum > 0 && isValid) {
			change_equip_desc.setVisibility(View.VISIBLE);
			// Fixed notice text shown when the team already holds this item.
			change_equip_desc.setText("您的队伍已获得，不会重复计算");
		} else {
			change_equip_desc.setVisibility(View.GONE);
		}
		if (mTrip == null) {
			return;
		}
		if (mItem == null) {
			return;
		}

		if (package_icon == null) {
			return;
		}
		switch (mItem.getIntType()) {
			case 0: {//intergral
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
				break;
			}
			case 1: {//video
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
				break;
			}
			case 2: {//audio
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
				break;
			}
			case 3: {//text
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
				break;
			}
			case 4: {//picture
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
				break;
			}
			case 5: {//pieces
				equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
				ImageLoader.loadRoundedImage(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
				break;
			}
		}

		// Runs after the type switch, so a compound label replaces the piece label; for example,
		// compoundid 9 gives the compound label and sound 20, and 0 gives sound 16.
		if(bean !=null&&bean.compoundid!=0) {
			equip_action.setText(getContext().getString(R.string.compound_new_equip));
			SoundManager.getInstance(mContext).playSoundEffect(20);
		}else{
			SoundManager.getInstance(mContext).playSoundEffect(16);
		}

		showExchange();

		openEquipIv.setOnClickListener(v->openEquip());
		icon_container.setOnClickListener(v->openEquip());
	}


	/**
	 * Reacts only to messages for using this team's item on this trip. For example, team 7, trip
	 * 12 and item 30 give the prefix "api/mobile/teamEquips/use/7/12/30". Does nothing until
	 * mTrip and mItem are set.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateDialog(PropActiveBean bean) {
		if (mTrip == null || mItem == null) {
			return;
		}
		String prefix = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId()
				+ "/" + mItem.id;

		// Appending "/" to both sides makes the match end at an id boundary: for item 30, a
		// message ending ".../30" or ".../30/x" matches but ".../300" does not.
		if ((bean.getMsg() + "/").startsWith(prefix + "/")) {
			// Marks the item used; an exchangeable item switches to the already-exchanged mark,
			// and any other item hides the mark.
			mItem.active = false;
			if (mItem.canExchange) {
				CommonUtil.showLocalImage(mContext,iv_new_equip_exchange, R.drawable.already_exchanged_small);
				iv_new_equip_exchange.setVisibility(View.VISIBLE);
			} else {
				iv_new_equip_exchange.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Exchangeable and active shows the not-exchanged mark, exchangeable and inactive shows the
	 * already-exchanged mark, and a non-exchangeable item hides the mark.
	 */
	private void showExchange() {
		if (mItem.canExchange) {
			if (mItem.active) {
				CommonUtil.showLocalImage(mContext,iv_new_equip_exchange, R.drawable.not_exchanged_small);
			} else {
				CommonUtil.showLocalImage(mContext,iv_new_equip_exchange, R.drawable.already_exchanged_small);
			}
			iv_new_equip_exchange.setVisibility(View.VISIBLE);
		} else {
			iv_new_equip_exchange.setVisibility(View.GONE);
		}
	}

	/**
	 * Passed only to the equipment request in setData.
	 */
	private TeamInfoBean mTeam;

	@Override
	public void show() {
		super.show();
		// Registers after the dialog is shown; onStop undoes it on every dismissal.
		EventBus.getDefault().register(this);
	}

	/**
	 * Supplies the team id and trip id for message matching and the model id for image loading;
	 * while null, no fetch happens and no icon is shown.
	 */
	private TripBean mTrip;

	/**
	 * Must be called before setData, or setData makes no request.
	 */
	public void setTripAndTeam(TripBean mTrip ,TeamInfoBean mTeam){
		this.mTrip = mTrip;
		this.mTeam = mTeam;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
