/*
 * Builds a two-level smiley picker from the shared IMSmilyCache: an outer ViewPager with one page
 * per smiley set, and on each page an inner ViewPager that splits the set into grids of cells. A
 * row of set icons jumps to a page when tapped and is highlighted as the pager scrolls. Releasing
 * a cell acts by set kind: GIF sets send a GIF message through the presenter, type 1 sets insert
 * shortcut text into the reply bar's input, and type 2 sets write the drawable to a PNG file and
 * send it as an image. The delete cell sends DEL key events to the input, repeating every 50 ms
 * after a long press until release. The presenter and reply bar come only from the two-argument
 * constructor, and onCreate removes the fragment when they are missing.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.model.TaoGifSmiley;
import com.alibaba.mobileim.fundamental.model.YWIMSmiley;
import com.alibaba.mobileim.kit.chat.adapter.SmileyPagerAdapter;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.view.CirclePageIndicator;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUITools;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情的fragment
 *
 */
public class FaceViewFragment extends Fragment{
	
	private static final String TAG = "FaceViewFragment";
	private Context mContext;
	private ViewPager mSmileyOuterPager;
	private LinearLayout mOuterPagerIndicator;
	/**
	 * Main-looper handler that runs the repeating delete runnable, so removeCallbacks on release
	 * can stop it.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	private SmileyPagerAdapter mOuterPagerAdapter; //外层适配器
	private OutPagerPageChangeListener mPageChangeListener;
	private NormalChattingDetailPresenter mPresenter;
	
	private View mView;
	/**
	 * Height passed to setSmileyPagerHeight before the view exists, applied later by initView.
	 */
	private int desiredHeight = 0;
	private ChattingReplayBar mChattingReplayBar;
	
	/**
	 * Used when the system recreates the fragment; it leaves the presenter and reply bar null,
	 * which onCreate checks.
	 */
	public FaceViewFragment(){}
	
	public FaceViewFragment(NormalChattingDetailPresenter presenter,ChattingReplayBar chattingReplayBar) {
		this.mSmileyManager = IMSmilyCache.getInstance();
		this.mPresenter = presenter;
		this.mChattingReplayBar = chattingReplayBar;
	}

	public static FaceViewFragment newInstance(NormalChattingDetailPresenter presenter,ChattingReplayBar chattingReplayBar){
		FaceViewFragment f = new FaceViewFragment(presenter,chattingReplayBar);
		return f;
	}
	
	/**
	 * Centres the outer pager vertically in the given height less 46 dp; a height of 0 is ignored.
	 * Example with 46 dp = 92 px: height 300 gives temp 208, and with lp.height 160 the top margin
	 * is (208-160)/2 = 24 and the bottom margin 24; with temp 209 the top stays 24 and the bottom
	 * takes the odd pixel as 25.
	 */
	public void setSmileyPagerHeight(int height){
			if(0 != height) {
			if(null != mSmileyOuterPager){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSmileyOuterPager.getLayoutParams();
				int temp = height - IMUITools.dip2px(mContext, 46);
				int topMargin = (temp - lp.height)/2;
				// Layout params are reset only when the margin changes, so repeated calls with the
				// same height cause no relayout.
				if(topMargin != lp.topMargin){
					lp.topMargin = topMargin;
					lp.bottomMargin = temp - lp.height - lp.topMargin;
					mSmileyOuterPager.setLayoutParams(lp);
				}
			}else{
				// Before onCreateView the pager is null, so the height is kept and applied at the
				// end of initView.
				desiredHeight = height;
			}
			}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mContext = getActivity();
		WxLog.d(TAG, "onCreate");
		// 系统用无参构造重建时，presenter 和输入栏无法从参数恢复，点表情或删除会空指针：移除本页
		if (mPresenter == null || mChattingReplayBar == null) {
			// commitAllowingStateLoss avoids the exception a plain commit throws once the
			// activity's state has been saved.
			getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	this.mView = (View) inflater.inflate(R.layout.aliwx_smiley_layout, null);
    	initView();
		WxLog.d(TAG, "onCreateView");
    	return mView;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		WxLog.d(TAG, "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WxLog.d(TAG, "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		WxLog.d(TAG, "onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		WxLog.d(TAG, "onDestroy");
	}

	/**
	 * The pager and indicator views must be found before pages are built, and the pending height
	 * is applied only after the pager exists.
	 */
	private void initView() {
		
		mSmileyOuterPager = (ViewPager) mView.findViewById(R.id.outer_view_pager);
		mOuterPagerIndicator = (LinearLayout) mView.findViewById(R.id.horizontal_outer_indicator);
		initOuterAndInnerPager();
		setSmileyPagerHeight(desiredHeight);
	}
	
	/**
	 * For each smiley set, in cache order, adds one outer page and one indicator icon. Pages and
	 * icons are added in the same order, so an icon's child index equals its page index. A set
	 * with no smileys still gets a page, but its inner pager has no adapter. The icon shows
	 * resource 0 of the set, so each set's resource array needs at least one entry.
	 */
	private void initOuterAndInnerPager() {
		List<LinearLayout> outerPagerData = new ArrayList<LinearLayout>(IMSmilyCache.getInstance().getSmileyList().size());
		int viewPagerIndicatorId = -1;
		int smileyImgIndicatorId = -1;
		for(YWIMSmiley smiley : IMSmilyCache.getInstance().getSmileyList()){
			View outerViewPagerItemView = LayoutInflater.from(mContext).inflate(R.layout.aliwx_smiley_detail_layout, null);
			LinearLayout innerLayout = (LinearLayout) outerViewPagerItemView.findViewById(R.id.inner_pager_layout);
			outerPagerData.add(innerLayout);
			ViewPager smileyInnerPager = (ViewPager) outerViewPagerItemView.findViewById(R.id.inner_view_pager);
			CirclePageIndicator innerViewPagerIndicator = (CirclePageIndicator) outerViewPagerItemView.findViewById(R.id.inner_pager_indicator);
			SmileyPagerAdapter innerPagerAdapter = getInnerPagerAdapter(smiley);
			if(innerPagerAdapter != null){
			smileyInnerPager.setAdapter(innerPagerAdapter);
			innerViewPagerIndicator.setViewPager(smileyInnerPager);
			}
			
			if (viewPagerIndicatorId == -1) {
				viewPagerIndicatorId = R.layout.aliwx_smiley_indicator_item;
			}
			if (smileyImgIndicatorId == -1) {
				smileyImgIndicatorId = R.id.image;
			}
			final LinearLayout view = (LinearLayout) View.inflate(mContext, viewPagerIndicatorId, null);
			final ImageView image = (ImageView) view.findViewById(smileyImgIndicatorId);
			image.setImageResource(smiley.getSmileyResArray()[0]);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The index is looked up at click time from the icon's position in the
					// indicator row.
					int index = mOuterPagerIndicator.indexOfChild(view);
					mSmileyOuterPager.setCurrentItem(index);
				}
			});
			mOuterPagerIndicator.addView(view);
		}
		mOuterPagerAdapter = new SmileyPagerAdapter(outerPagerData);
		mSmileyOuterPager.setAdapter(mOuterPagerAdapter);
		mPageChangeListener = new OutPagerPageChangeListener();
		mSmileyOuterPager.setOnPageChangeListener(mPageChangeListener);
	}
	
	/**
	 * Returns null when the set has no smileys. The page count is the ceiling of smileyCount /
	 * onPageCount: a type 1 set with 3 rows and 7 columns has 20 smileys per page, so 105 smileys
	 * give 5 full pages plus 1 partial, 6 in all. smileyCount is positive only for GIF, type 1 or
	 * type 2 sets, which are the cases where onPageCount is set.
	 */
	private SmileyPagerAdapter getInnerPagerAdapter(YWIMSmiley smiley){
		int smileyCount = getSmileyCount(smiley);
		int onPageCount = getOnPageSmileyCount(smiley);
		int gifSmileyItemId = -1;
		int gifSmileyImageId = -1;
		int smileyItemId = -1;
		int smileyImageId = -1;
		int delItemId = -1;
		int delImageId = -1;
		SmileyPagerAdapter adapter = null;
		if(smileyCount > 0){
			int pageCount;
			if(smileyCount % onPageCount == 0){
				pageCount = smileyCount / onPageCount;
			}else{
				pageCount = smileyCount / onPageCount + 1;
			}
			List<LinearLayout> innerPagerData = new ArrayList<LinearLayout>();
			// Each cell has width 0 and weight 1 inside a row whose weightSum is the column count,
			// and each row has height 0 and weight 1 inside a page whose weightSum is the row
			// count, so cells split the page evenly.
			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1);
			LinearLayout child = null;
			for(int pageIndex = 0; pageIndex < pageCount;pageIndex ++){
				LinearLayout innerItemLayout = new LinearLayout(mContext);
				innerItemLayout.setOrientation(LinearLayout.VERTICAL);
				innerItemLayout.setWeightSum(smiley.getVerticalCount());
				for(int itemIndex = 0; itemIndex < onPageCount;itemIndex ++){
					// A new horizontal row starts every getHorizontalCount() cells.
					if(itemIndex % smiley.getHorizontalCount() == 0){
						child = new LinearLayout(mContext);
						child.setOrientation(LinearLayout.HORIZONTAL);
						child.setWeightSum(smiley.getHorizontalCount());
					}
					LinearLayout view = null;
					ImageView image = null;
				if(smiley instanceof TaoGifSmiley){
					if(gifSmileyItemId == -1){
						gifSmileyItemId = R.layout.aliwx_gif_smily_item;
					}
					view = (LinearLayout) View.inflate(mContext, gifSmileyItemId, null);
				if(gifSmileyImageId == -1){
						gifSmileyImageId = R.id.gif;
					}
					image = (ImageView) view.findViewById(gifSmileyImageId);
				}else{
					if(smileyItemId == -1){
						smileyItemId = R.layout.aliwx_smily_item;
					}
					view = (LinearLayout) View.inflate(mContext, smileyItemId, null);
					if(smileyImageId == -1){
						smileyImageId = R.id.image;
					}
					image = (ImageView) view.findViewById(smileyImageId);
				}
					// The view ID is the cell's index across the whole set; the touch listener
					// uses it to index the resource, shortcut and GIF URL lookups.
					view.setId(pageIndex * onPageCount + itemIndex);
					view.setOnTouchListener(new SmileyViewOnTouchListener(smiley));
					// Cells past the last smiley on the final page get no image, and their IDs are
					// at least smileyCount, so touches on them do nothing.
					if((pageIndex * onPageCount + itemIndex) < smileyCount){
						image.setImageResource(smiley.getSmileyResArray()[pageIndex * onPageCount + itemIndex]);
					}
					if(child != null )
					child.addView(view,childParams);
					if(itemIndex % smiley.getHorizontalCount() == 0 || pageIndex * onPageCount + itemIndex + 1 == smileyCount){
						// A row is attached when its first cell is added, and the parent check
						// keeps it from being attached twice.
						if(child.getParent() ==  null)
							innerItemLayout.addView(child,linearParams);
					}
				}
				// Type 1 sets put a delete button in the slot that getOnPageSmileyCount keeps
				// free: with a 3 by 7 grid, 20 cells fill the rows and the button becomes the 7th
				// cell of the last row.
				if(!(smiley instanceof TaoGifSmiley) && smiley.getType() == 1){
					if(delItemId == -1){
						delItemId = R.layout.aliwx_smily_delete_button;
					}
					View delView = View.inflate(mContext, delItemId, null);
					if(delImageId == -1){
						delImageId = R.id.deleteButton;
					}
					Button delBtn = (Button) delView.findViewById(delImageId);
					setDelBtnOperationListener(delBtn);
					if(child != null)
						child.addView(delView,childParams);
				}
				innerPagerData.add(innerItemLayout);
			}
			adapter = new SmileyPagerAdapter(innerPagerData);
		}
		return adapter;
	}
	
	/**
	 * Returns 0 for sets that are neither GIF nor type 1 or type 2.
	 */
	private int getOnPageSmileyCount(YWIMSmiley smiley){
		int count = 0;
		if(smiley instanceof TaoGifSmiley){
			count = smiley.getVerticalCount() * smiley.getHorizontalCount();
		}else if( smiley.getType() == 2){
			count = smiley.getVerticalCount() * smiley.getHorizontalCount();
		}else if( smiley.getType() == 1){
			count = smiley.getVerticalCount() * smiley.getHorizontalCount() - 1;
		}
		return count;
	}
	
	/**
	 * For type 1 the count is the smaller of the image and shortcut array lengths, so each counted
	 * cell has both an image and a shortcut text; for example, 100 images and 98 shortcuts give
	 * 98. The count is 0 when the needed arrays are null or the type is unknown.
	 */
	private int getSmileyCount(YWIMSmiley smiley){
		int count = 0;
		if(smiley instanceof TaoGifSmiley && smiley.getSmileyResArray() != null){
			count = smiley.getSmileyResArray().length;
		}else if(smiley.getSmileyResArray() != null){
			if(smiley.getType() == 1){
				if(smiley.getShortCuts() != null){
					count = smiley.getSmileyResArray().length < smiley.getShortCuts().length  ? smiley.getSmileyResArray().length : smiley.getShortCuts().length;
				}
			}else if(smiley.getType() == 2){
				count = smiley.getSmileyResArray().length;
			}
		}
		return count;
		
	}
	
	/**
	 * Gives the icon at index a gray background and makes every other icon transparent.
	 */
	private void setOuterIndicatorSelected(int index){
		int count = mOuterPagerIndicator.getChildCount();
		for(int i = 0;i < count; i++){
			if(index == i){
				View view = mOuterPagerIndicator.getChildAt(i);
				if(view != null)
					view.setBackgroundColor(mContext.getResources().getColor(R.color.aliwx_color_gray_03));
			}else{
				View view = mOuterPagerIndicator.getChildAt(i);
				if(view != null)
					view.setBackgroundColor(0x00000000);
			}
		}
	}
	
	/**
	 * Created once per cell; smileyCount is computed once, when the listener is made.
	 */
	class SmileyViewOnTouchListener implements View.OnTouchListener {
		private int lastResIndex = 0;
		private int smileyCount = 0;
		boolean isDownPressed = false; //是否按下状态，放开时有效
		private YWIMSmiley smiley;

		public SmileyViewOnTouchListener(YWIMSmiley smiley){
			this.smiley = smiley;
			smileyCount = getSmileyCount(smiley);
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = true;
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isDownPressed = true;
					// Returning false on down passes the event on to the view's own touch
					// handling.
					handled = false;
					break;
				case MotionEvent.ACTION_UP:
					// Lets the parent intercept touches again once the finger is lifted.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					// A smiley is sent only for a real smiley cell, after a down seen by this
					// listener, and when the finger is released inside the cell.
					if(v.getId() < smileyCount && isDownPressed && isTouchOnView(v, event)){
						if(smiley instanceof TaoGifSmiley){
							sendGif(mSmileyManager.getGifSmilyUrl(v.getId()));
						}else if(smiley.getType() == 1){
							mChattingReplayBar.appendTextToInputText(smiley.getShortCuts()[v.getId()],mChattingReplayBar.getCurrentEditText());
						}else if(smiley.getType() == 2){
							int resId = smiley.getSmileyResArray()[v.getId()];
							File file = decodeDrawableToFile(resId);
							if(file != null && !TextUtils.isEmpty(file.getAbsolutePath())){
								ArrayList<String> pics = new ArrayList<String>();
								pics.add(file.getAbsolutePath());
								// A type 2 smiley is sent as an image message whose one path is
								// the cached PNG.
								mPresenter.sendMultiImageMsg(pics,false);
							}
						}
					}
					break;
				default:
					handled = false;
					break;
			}
			return handled;
		}
		
	}
	
	/**
	 * Down deletes one character at once. A long press posts the repeating runnable, and up or
	 * cancel removes it. Both listeners return false, so the button's own touch handling, which
	 * detects the long press, still runs.
	 */
	private void setDelBtnOperationListener(View delBtn){
		delBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(null != event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						deleteSmily();
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mUIHandler.removeCallbacks(deleteSmilyRunnable);
						}
					}
				return false;
			}
		});
		delBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mUIHandler.post(deleteSmilyRunnable);
				return false;
			}
		});
	}
	/**
	 * Deletes and then reposts itself every 50 ms; only removeCallbacks in the delete button's
	 * touch listener ends the loop.
	 */
	private Runnable deleteSmilyRunnable = new Runnable() {
		
		@Override
		public void run() {
			deleteSmily();
			mUIHandler.postDelayed(deleteSmilyRunnable, 50);
		}
	}; 
	
	/**
	 * Sends a DEL key-down to the current input, so it deletes the way a hardware backspace would.
	 */
	private void deleteSmily() {
		final KeyEvent evt = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		mChattingReplayBar.getCurrentEditText().dispatchKeyEvent(evt);
	}
	
	//是否可以发送表情
	private boolean isTouchOnView(View view,MotionEvent event){
		// Event coordinates are relative to the view, so they are checked against its width and
		// height with strict bounds that exclude the edges. For a 100 by 100 cell, a release at
		// (50, 120) returns false.
		int left = view.getLeft();
		int top = view.getTop();
		int right = view.getRight();
		int bottom = view.getBottom();
		float x = event.getX();
		float y = event.getY();
		if (x < (right - left) && x > 0 && y < (bottom - top) && y > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * The selected icon follows onPageScrolled's position, which is the leftmost page being shown
	 * during a scroll.
	 */
	class OutPagerPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position,
				float positionOffset, int positionOffsetPixels) {
			setOuterIndicatorSelected(position);
		}

		@Override
		public void onPageSelected(int position) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	}
	
	private void sendGif(String filePath) {
		// An empty or null URL sends nothing.
		if(!TextUtils.isEmpty(filePath)) {
			YWMessage msg = YWMessageChannel.createTBGifMessage(filePath);
			mPresenter.sendMessage(msg);
		}
	}
	
	/**
	 * Caches the drawable as a PNG under the smiley path, named by resource ID, and reuses an
	 * existing non-empty file. mkdirs on the target path creates a directory there, which the
	 * isDirectory branch deletes and replaces with an empty file before the bitmap is written. The
	 * quality value 100 has no effect for PNG. Returns null if an IOException occurs.
	 */
	private File decodeDrawableToFile(int resourceId){
		File file = null;
		try{
		    file = new File(StorageConstant.getSmileyPath(),String.valueOf(resourceId));
		    if(!file.exists() || !file.isFile() || file.length() <= 0){
		    	if(!file.exists()){
		    		file.mkdirs();
		    		file.createNewFile();
		    	}
		    	if(file.isDirectory()){
		    		file.delete();
		    		file.createNewFile();
		    	}
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig=Bitmap.Config.ARGB_8888;
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId,opt);
				OutputStream outStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
		    }
		}catch(IOException e){
			WxLog.e(TAG,"decodeDrawableToFile: ",e);
			file = null;
		}		
		return file;
	}
	
    /**
     * Set only by the two-argument constructor.
     */
    private IMSmilyCache mSmileyManager ;
}
