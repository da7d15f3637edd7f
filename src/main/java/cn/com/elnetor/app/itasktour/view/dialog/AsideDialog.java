/*
 * Shows narration in a bottom dialog: it splits long text into pages, types each page out and
 * plays each entry's voice clip. setAsideData passes each entry to parserAside, which cuts the
 * content into pages of at most four laid-out lines, all tagged with the entry's number.
 * canShowText then renders the current page: it reloads audio only when the entry changes, swaps
 * avatars, and starts a TextThread that posts growing prefixes to the text view. A tap while
 * typing finishes the page and a later tap moves forward. The top arrow steps back one page, or to
 * the first page of the previous entry, and moving past the last page dismisses.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.AudioPlayer;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 旁白的dialog
 */
public class AsideDialog extends Dialog{

	private ImageView aside_head, aside_head_2;
	private TextView aside_name, aside_says;
	/**
	 * Typing thread for the page on screen; a new one is made for each page shown, and both tap
	 * handlers read its running flag to choose between finishing the text and turning the page.
	 */
	private TextThread textThread;
	private ImageView next_icon;
	private RelativeLayout triangle_top_rl;
	
	private AudioPlayer voicePlayer;
	/**
	 * Index into mAsideInfoList of the page on screen; canShowText writes it only after its bounds
	 * checks pass.
	 */
	private int currentPage;
	
	/**
	 * Passed to ImageLoader whenever an avatar is loaded; the one-argument constructor uses 0.
	 */
	private final long myTripModelId;
	
	/**
	 * Page rendered last, used only to notice an avatar change between consecutive pages.
	 */
	private AsideInfo lastInfo;
	/**
	 * Page now shown; its id is compared with the next page's to decide whether to reload audio
	 * and, in the back handler, whether a page belongs to another entry.
	 */
	private AsideInfo info;
	
	/**
	 * One element per page, not per entry; pages cut from the same entry share an id. dismiss sets
	 * it to null and parserAside recreates it.
	 */
	private List<AsideInfo> mAsideInfoList = new ArrayList<>();
	

	public AsideDialog(Context context, long myTripModelId) {
		super(context, R.style.CustomeDialog);
		this.myTripModelId = myTripModelId;
		setCancelable(true);
		initViews();
	}

	public AsideDialog(Context context) {
		this(context, 0);
	}
	
	/**
	 * Entry counter stamped onto every page cut from the current entry and incremented after each
	 * entry in setAsideData; it is not reset between calls.
	 */
	private int id = 0;

	/**
	 * 一页最多只显示4行，如果超过4行就返回第4行行尾的字符位置，否则返回最后一行行尾的字符位置，
	 * 文本为空时返回0
	 * @param text
	 * @param textPaint
	 * @param maxWidth
	 */
	private int calcAsideShowTextNumberInOnePage(String text, TextPaint textPaint, int maxWidth) {

		if(text == null || "".equals(text)){
			return 0;
		}
		
		// Wraps the text with the text view's paint at the page width, single spacing multiplier
		// and no extra spacing, to find where each line ends.
		StaticLayout layout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		
		int lineCount = layout.getLineCount();
		
		//需要分页了
		if(lineCount - 1 > 3){
			//取出来第4行的最后一个字符的下标
			int lineEnd = layout.getLineEnd(3);
			// Example: six lines give 5 > 3, so the page ends after the fourth line and the
			// remainder goes to later pages.
			return lineEnd;
		}
		
		// With four lines or fewer, the end of the last line is the end of the text, so all of it
		// fits one page; exactly four lines gives 3, which is not > 3, and lands here.
		int row = lineCount - 1;
		
		// Keeps getLineEnd from being asked for line -1 if the layout reports no lines.
		if(row < 0){
			row = 0;
		}
		
		//取出最后一行的行尾字符的下标
		int lineEnd = layout.getLineEnd(row);
		
		return lineEnd;
	}
	
	private void parserAside(AsideInfo info){
		if(info == null){
			return;
		}
		
		// Pages are measured at the width from DensityUtil.getScreenWidth() less 66dp, but never wider
		// than the text view's content area inside the capped dialog width. Example:
		// 1080 px at density 3 gives 1080 - 198 = 882.
		int maxWidth = (int) Math.min(DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 66.0F),
				getWindow().getAttributes().width - aside_says.getPaddingLeft() - aside_says.getPaddingRight());
		
		String content = info.getContent();
		
		// Each pass cuts one page off the front of content and keeps the rest. Null or empty
		// content makes the measure return 0, content becomes "", one empty page is added and
		// substring(0) leaves "", so every entry yields at least one page.
		while(true){
			int number = calcAsideShowTextNumberInOnePage(content, aside_says.getPaint(), maxWidth);
			
			if(content == null){
				content = "";
			}
			
			// When the remainder fits on one page, number equals its length and the whole
			// remainder becomes the page.
			String pagedContent = number >= content.length() ? content : content.substring(0, number);

			String voiceUrl = info.getVoiceUrl();
			String avatar = info.getAvatar();
			
			// Every page copies the entry's name, avatar and voice URL, so all pages of a long
			// entry show the same speaker and refer to the same clip.
			AsideInfo asideInfo = new AsideInfo(info.getName(), avatar, pagedContent, voiceUrl);
			if(mAsideInfoList == null){
				mAsideInfoList = new ArrayList<AsideInfo>();
			}
			
			// Pages of one entry share this id, which canShowText and the back handler use to tell
			// entries apart.
			asideInfo.setId(id);
			mAsideInfoList.add(asideInfo);
			
			content = content.substring(number);
			if(content.length() <= 0){
				break;
			}
		}
	}
	

	/**
	 * Runs from the constructor, so the window width set here is already in place when parserAside
	 * reads it to measure pages.
	 */
	private void initViews() {
		//获取弹窗布局
		View myLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_aside, null);
		setContentView(myLayout);

		aside_head = (ImageView) myLayout.findViewById(R.id.aside_head);//头像
		aside_head_2=(ImageView) myLayout.findViewById(R.id.aside_head_2);
		aside_name = (TextView) myLayout.findViewById(R.id.aside_name);
		aside_says = (TextView) myLayout.findViewById(R.id.aside_says);
		next_icon=(ImageView) myLayout.findViewById(R.id.next_icon);
		// Looked up through the dialog rather than myLayout; this finds it because setContentView
		// has already run.
		triangle_top_rl = (RelativeLayout) findViewById(R.id.triangle_top_rl);

		//点击上三角返回上一页
		triangle_top_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while text is still typing only completes the current page.
				if(textThread.running){
					textThread.stopCurrentStep();
				}else{
					if(currentPage > 0){
						currentPage--;
						
						AsideInfo asideInfo = mAsideInfoList.get(currentPage);
						int id = asideInfo.getId();
						// Stepping back from an entry's first page lands on the previous entry's
						// last page, whose id differs, so the loop moves to that entry's first
						// page. Example: page ids [0,0,1] with page 2 shown: currentPage becomes 1
						// (id 0), then indexOf finds page 0.
						if(id != info.getId()){
							//跳到该条旁白的第一页
							Iterator<AsideInfo> iterator = mAsideInfoList.iterator();
							while(iterator.hasNext()){
								AsideInfo next = iterator.next();
								if(next.getId() == id){
									currentPage = mAsideInfoList.indexOf(next);
									break;
								}
							}
						}
						
						if(!canShowText(currentPage)){
							dismiss();
						}
					}
				}
			}
		});
		//点击弹窗有下一页
		myLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(textThread.running){
					textThread.stopCurrentStep();
				}else{
					// Moving past the last page makes canShowText return false and closes the
					// dialog.
					currentPage++;
					
					if(!canShowText(currentPage)){
						dismiss();
					}
				}
			}
		});
		
		//设置弹窗的位置在界面上
		int width = (int) (0.904 * ScreenUtils.getScreenWidth());

		// Dialog width is 90.4% of the screen, capped at 428dp. Example: a 1080 px screen at
		// density 3 gives 976 px, under the 1284 px cap.
		int max_width = XPopupUtils.dp2px(getContext(), 428.0F);
		width = Math.min(width, max_width);

		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);//设置在底部

		attributes.dimAmount = 0.7f;//遮罩层
		attributes.width = width;
		window.setAttributes(attributes);
		
		// The text box is 0.463 times as tall as it is wide; with a 976 px width that is 451 px.
		ViewSizeUtil.setViewSize(aside_says, width, (int) (0.463 * width));
		ViewSizeUtil.setLayoutMargins("RelativeLayout", triangle_top_rl, 0, 8, 0, 0);
		//设置皮肤
		SkinBean skinBean=SkinResourceLoader.loadSkinConfig();
		// Backgrounds, arrow images and text styles come from the aside section of the loaded skin
		// config.
		SkinResourceLoader.setSkinBackground(aside_says,skinBean.getCommonUi().getAsideUi().getTalkTextBacPath());
		SkinResourceLoader.setSkinBackground(aside_name,skinBean.getCommonUi().getAsideUi().getPersonTextBacPath());
		SkinResourceLoader.setSkinBackground(triangle_top_rl,skinBean.getCommonUi().getAsideUi().getUpIconPath());
		SkinResourceLoader.setSkinImage(next_icon,skinBean.getCommonUi().getAsideUi().getDownIconPath());
		SkinResourceLoader.applySkinText(aside_name,skinBean.getCommonUi().getAsideUi().getPersonText().getTextType(),skinBean.getCommonUi().getAsideUi().getPersonText().getTextColor());
		SkinResourceLoader.applySkinText(aside_says,skinBean.getCommonUi().getAsideUi().getTalkText().getTextType(),skinBean.getCommonUi().getAsideUi().getTalkText().getTextColor());

	}

	/**
	 * Reveals one page a character at a time, posting each prefix to aside_says so the text
	 * changes run on the UI thread, then calls stopCurrentStep to show the full text, reveal the
	 * next icon and start its shake.
	 */
	class TextThread extends Thread{

		AsideInfo mInfo; 
		/**
		 * Volatile so that clearing it from a click on the UI thread is seen by the loop at its
		 * next character.
		 */
		volatile boolean running = true;
		public void run() {
			if(mInfo == null){
				running = false;
				return;
			}

			try {
				//逐字显示文本
				for (int i = 1; i < mInfo.getContent().length(); i++) {
					if(running){
						final String shown = mInfo.getContent().substring(0, i);
						aside_says.post(new Runnable() {
							@Override
							public void run() {
								aside_says.setText(shown);
							}
						});
						Thread.sleep(35);
					} else {
						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			stopCurrentStep();
			running = false;

		}

		

		/**
		 * Called by a click while typing and by run when it ends; clearing running makes the loop
		 * exit at its next check.
		 */
		void stopCurrentStep() {
			running = false;
			aside_says.post(new Runnable() {
				@Override
				public void run() {
					aside_says.setText(mInfo.getContent());
					next_icon.setVisibility(View.VISIBLE);
					shake();
					
				}
			});
		}
		/**
		 * 图片上下抖动效果
		 */
		private void shake() {
			Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim_updown);
			next_icon.startAnimation(loadAnimation);
		}

	}
	
	/**
	 *	显示文本信息
	 * @param position
	 * @return
	 */
	private boolean canShowText(int position){

		// Runs before the bounds checks, so the back arrow's visibility changes even when false is
		// returned; it is hidden only on page 0.
		if(position == 0){
			triangle_top_rl.setVisibility(View.GONE);
		}else{
			triangle_top_rl.setVisibility(View.VISIBLE);
		}
		
		// Out-of-range positions return false, which both tap handlers turn into dismiss.
		if(position < 0){
			return false;
		}
		
		if(position >= mAsideInfoList.size()){
			return false;
		}
		
		currentPage = position;
		AsideInfo mInfo = mAsideInfoList.get(position);
		if(mInfo == null){
			return false;
		}
	
		// Audio is reloaded only when the page belongs to a different entry, so the clip keeps
		// going while the pages of one entry turn. An empty URL, or the literal text "null",
		// releases the player instead.
		if(info == null || info.getId() != mInfo.getId()){
			//载入音频文件
			String voiceUrl = mInfo.getVoiceUrl();
			if(voiceUrl == null || "null".equals(voiceUrl) || "".equals(voiceUrl)){
				if(voicePlayer != null){
					voicePlayer.release();
					voicePlayer = null;
				}
			}else{
				// The clip is loaded through the proxy URL from the running GameNewActivity; the
				// player object is kept and reused across entries.
				String voicePath = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voiceUrl, null, -1));
				if(voicePlayer == null){
					voicePlayer = new AudioPlayer();
				}
				voicePlayer.load(getContext(), voicePath);
			}
		}

		info = mInfo;

		// The next icon stays hidden until the typing thread finishes the page.
		next_icon.clearAnimation();
		next_icon.setVisibility(View.GONE);
		
		// Runs on the first page ever shown, or when two consecutive pages both have avatars and
		// they differ; a missing avatar on either side keeps the current picture. The first page
		// shows aside_head and later changes show aside_head_2 instead, with the new image loaded
		// into both.
		if(lastInfo == null || (lastInfo.getAvatar() != null && mInfo.getAvatar() != null && !lastInfo.getAvatar().equals(mInfo.getAvatar()))){

			if(lastInfo != null){
				aside_head.setVisibility(View.GONE);
				aside_head_2.setVisibility(View.VISIBLE);
			}else{
				aside_head.setVisibility(View.VISIBLE);
			}

			if(TextUtils.isEmpty(mInfo.getAvatar())){
				// An empty avatar falls back to the local placeholder image.
				CommonUtil.showLocalImage(getContext(), aside_head, R.drawable.invalid_avatar);
			}else{
				ImageLoader.loadRoundedImage(getContext(), myTripModelId, aside_head, CommonUtil.getImagePath(mInfo.getAvatar(), null, -1), 0, 0, 0);
			}

			if(lastInfo != null){
				textThread = new TextThread();
				textThread.mInfo = mInfo;
				textThread.start();
				
				lastInfo = mInfo;

				if(TextUtils.isEmpty(mInfo.getAvatar())){
					CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
				}else{
					ImageLoader.loadRoundedImage(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(mInfo.getAvatar(), null, -1), 0, 0, 0);
				}
			}else{
				if(TextUtils.isEmpty(mInfo.getAvatar())){
					CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
				}else{
					ImageLoader.loadRoundedImage(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(mInfo.getAvatar(), null, -1), 0, 0, 0);
				}

				textThread = new TextThread();
				textThread.mInfo = mInfo;
				textThread.start();
				
				lastInfo = mInfo;
			}
		}else{
			// Same or missing avatar: the image is left as is and only the typing starts.
			textThread = new TextThread();
			textThread.mInfo = mInfo;
			textThread.start();
			lastInfo = mInfo;
		}

		// The name label is hidden when the page has no name.
		if(!TextUtils.isEmpty(mInfo.getName())){
			aside_name.setText(mInfo.getName());
			aside_name.setVisibility(View.VISIBLE);
		}
		else{
			aside_name.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * 关闭弹窗
	 */
	public void dismiss() {
		// Closing empties and drops the page list and releases the voice player, whether it came
		// from a tap past the last page or from cancel.
		super.dismiss();
		if(mAsideInfoList != null){
			mAsideInfoList.clear();
			mAsideInfoList = null;
		}
		if(voicePlayer != null){
			voicePlayer.release();
			voicePlayer = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * 可取消
	 */
	@Override
	public void onBackPressed() {
		// Back cancels, which also runs the dismiss override above.
		cancel();
	}

	/**
	 * Pauses the clip when the dialog loses focus and resumes it when focus returns, but only
	 * while the clip has not completed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(voicePlayer != null && !voicePlayer.isCompleted()){
			if(!hasFocus){
				if(voicePlayer.isPlaying()){
					voicePlayer.pause();
				}
			}else{
				if(!voicePlayer.isPlaying()){
					voicePlayer.start();
				}
			}
		}
	}

	/**
	 * Cuts every entry into pages, numbering entries with the id counter, then shows the current
	 * page. A null or empty list is ignored.
	 */
	public void setAsideData(List<AsideInfo> asideInfoList) {
		if(asideInfoList == null || asideInfoList.isEmpty()){
			return;
		}
		for (AsideInfo info : asideInfoList) {
			parserAside(info);
			id++;
		}
		// currentPage is 0 on a new dialog, so the first page is shown.
		canShowText(currentPage);
	}

	/**
	 * 单条旁白：名字、内容、头像
	 */
	public void setAsideData(String name, String content, String avatar) {
		// Wraps one entry with no voice URL, so showing it releases any loaded clip.
		List<AsideInfo> list = new ArrayList<>();
		list.add(new AsideInfo(name, avatar, content, null));
		setAsideData(list);
	}

}
