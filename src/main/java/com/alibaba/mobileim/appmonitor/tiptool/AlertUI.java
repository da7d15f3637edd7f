/*
 * Builds the monitor tooltip panel: a row of head tabs drawn from TooltipMgr's message list, a
 * scrolling list of alert messages for the selected tab, and buttons to upload the log, view the
 * whole log session in a popup, go back, or close. onUIupdate rebuilds the head row from
 * TooltipMgr and shows the tab at currentIndex, while onUIupdateInner swaps in that tab's message
 * list. Log uploads run on a background thread guarded by the uploading flag and report back
 * through the main looper, setting the shared MonitorReceiver.uploaded flag on success.
 */
package com.alibaba.mobileim.appmonitor.tiptool;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.appmonitor.MonitorReceiver;
import com.alibaba.mobileim.appmonitor.ResourceUtil;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.log.flow.ProcessResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlertUI extends RelativeLayout {
	
	private RelativeLayout mContentView;
	private GridView mListView;
	private Button closeTooltipBtn;
	private Button logUploadBtn;
	private Button moreLogBtn;
	private Button backBallBtn;
	private LinearLayout msgAreaLayout;
	private ExListView mExListView;
	private ExLinearLayout mXLinearLayout;
	/**
	 * Created on the constructing thread, normally the UI thread; it runs posted UI updates and
	 * the padding animation frames.
	 */
	private Handler mHandler = new Handler();
	private SmoothRunnable mSmoothRunnable = null;
	/**
	 * True while a background upload is in flight; it is cleared on the main thread after either
	 * outcome, so a second tap in the meantime only shows a toast.
	 */
	private boolean uploading;
	/**
	 * The index of the selected head tab, kept in this view so that each rebuild in onUIupdate
	 * keeps the same selection.
	 */
	private int currentIndex;
	private Context mContext;
	
	public AlertUI(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public AlertUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	/**
	 * Inflates the layout into this view, looking up every resource id by name through
	 * ResourceUtil, wires the four buttons, and then calls onUIupdate so the panel opens with
	 * content.
	 */
	private void init(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        mContentView = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutIdByName(context, "aliwx_tooltip_chatwindow"), this);
        mListView = (GridView)  mContentView.findViewById(ResourceUtil.getIdByName(context, "horListview"));
        closeTooltipBtn = (Button) mContentView.findViewById(ResourceUtil.getIdByName(context,"close_tooltip"));
        closeTooltipBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing uploads the log once if no upload has succeeded yet, then resets the
				// flag so the next tooltip session starts as not uploaded.
				if(!MonitorReceiver.uploaded){
					uploadLogFile(mContext);
				}
				TooltipUtil.closeTooltip(mContext);
				MonitorReceiver.uploaded = false;
			}
        });
        
        logUploadBtn = (Button) mContentView.findViewById(ResourceUtil.getIdByName(context, "log_upload"));
        logUploadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadLogFile(context);
			}
		});
        moreLogBtn = (Button) mContentView.findViewById(ResourceUtil.getIdByName(context, "more_log"));
        moreLogBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vPopWindow = inflater.inflate(ResourceUtil.getLayoutIdByName(mContext, "aliwx_tooltip_popwindows"), null, false);
				final PopupWindow popWindow = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				popWindow.setBackgroundDrawable(new BitmapDrawable());
				vPopWindow.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View arg0, int keyCode, KeyEvent event) {
						// Only the first back press (repeat count 0) dismisses the popup;
						// returning false leaves the key event unconsumed.
						if(keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							popWindow.dismiss();
						}
						return false;
					}
				});
				final ProgressBar progressBar1 = (ProgressBar) vPopWindow.findViewById(ResourceUtil.getIdByName(mContext, "progressBar1"));
				progressBar1.setVisibility(View.VISIBLE);
				final TextView moreDetail = (TextView) vPopWindow.findViewById(ResourceUtil.getIdByName(mContext, "tooltip_more_detail"));
				// The full log session is read on a new thread; the progress bar stays visible
				// until the text is posted back to the UI thread through mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String log = LogHelper.getAllLogSession();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								progressBar1.setVisibility(View.GONE);
								moreDetail.setText(log);
							}
						});
					}
				}).start();
				moreDetail.setScrollbarFadingEnabled(true);
				TextView cancleButton = (TextView) vPopWindow.findViewById(ResourceUtil.getIdByName(mContext, "tooltip_more_dismiss"));
				cancleButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.dismiss();
					}
				});
				popWindow.showAtLocation(moreLogBtn, Gravity.CENTER, 0, 0);
			}
		});
		backBallBtn = (Button) mContentView.findViewById(ResourceUtil.getIdByName(context, "back_ball"));
        backBallBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TooltipMgr.getInstance().updateUI(getContext(), 8, null);
			}
		});
        msgAreaLayout = (LinearLayout) findViewById(ResourceUtil.getIdByName(context, "msgAreaLayout"));
        onUIupdate();
	}
	
	public void onUIupdate() {
		// With no messages, TooltipMgr.updateUI receives code 10 and no head row is built.
		if (TooltipMgr.getInstance().getMessageList().size() <= 0) {
			TooltipMgr.getInstance().updateUI(getContext(), 10, null);
		} else {
			// A new HeadAdapter is created on every update and seeded with the stored
			// currentIndex, so the highlighted head matches the messages shown below it.
			HeadAdapter adapter = new HeadAdapter(mContext, TooltipMgr.getInstance().getMessageList(),
					new HeadAdapter.ButtonListClickListener() {
				@Override
				public void onClick(int index, View v) {
					// Selecting the first head also runs MonitorReceiver.checkBaseEnv before its
					// messages are shown.
					if(index == 0) {
						MonitorReceiver.checkBaseEnv();
					}
					currentIndex = index;
					onUIupdateInner((TooltipMgr.DrawMessage) TooltipMgr.getInstance().getMessageList().get(index));
				}
			});
			adapter.setCurrentIndex(currentIndex);
			mListView.setAdapter(adapter);
			onUIupdateInner((TooltipMgr.DrawMessage) TooltipMgr.getInstance().getMessageList().get(currentIndex));
		}
	}

	/**
	 * On the first call it looks up the ExLinearLayout and ExListView and installs the touch
	 * listener. Every call tags msgAreaLayout with the message, resets the top padding to 0 and
	 * gives the list a fresh MessageAdapter.
	 */
	private void onUIupdateInner(TooltipMgr.DrawMessage mDrawMessage) {
		if(mXLinearLayout == null){
			mXLinearLayout = (ExLinearLayout) findViewById(ResourceUtil.getIdByName(mContext, "parent"));
			mExListView = (ExListView) msgAreaLayout.findViewById(ResourceUtil.getIdByName(mContext, "listview"));
			mExListView.setOnSelfTouchListener(new ExListView.IonTouch() {
				@Override
				public void onTouchHandle() {
					// When the list is touched while the container's top padding is negative, the
					// padding is animated back to 0. Any earlier animation is stopped first so
					// that two runnables never write the padding at the same time.
					if (mXLinearLayout.getPaddingTop() < 0) {
						if (mSmoothRunnable != null) {
							mSmoothRunnable.stop();
						}
						mSmoothRunnable = new SmoothRunnable(
								mXLinearLayout.getPaddingTop(), 0);
						mHandler.post(mSmoothRunnable);
					}
				}
			});
		}
		msgAreaLayout.setTag(mDrawMessage);
		mXLinearLayout.setPadding(0, 0, 0, 0);
		
		mExListView.setAdapter(new MessageAdapter(getContext(), mDrawMessage.msgList));
	}
	
	/**
	 * Animates the top padding of mXLinearLayout linearly from startPaddingTop to endPaddingTop
	 * over 70 ms, one frame every 15 ms; each instance is meant for a single run.
	 */
	private class SmoothRunnable implements Runnable {

		private long startTime;
		private long endTime;
		private long duration = 70L;
		private long interval = 15L;
		private int startPaddingTop;
		private int endPaddingTop;

		public SmoothRunnable(int startPaddingTop, int endPaddingTop) {
			this.startPaddingTop = startPaddingTop;
			this.endPaddingTop = endPaddingTop;
		}

		public void stop() {
			mHandler.removeCallbacks(this);
		}

		@Override
		public void run() {
			// A startTime of 0 marks the first frame, so timing starts when the runnable first
			// executes rather than when it is constructed.
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
				endTime = startTime + duration;
			}
			long currentTime = System.currentTimeMillis();
			if (currentTime < endTime) {
				// For example, with a start of -60, an end of 0 and 35 of the 70 ms elapsed: -60 +
				// 60 × 0.5 = -30.
				int mPaddingTop = (int) (startPaddingTop + (endPaddingTop - startPaddingTop)
						* ((float) (currentTime - startTime) / duration));
				mXLinearLayout.setPadding(0, mPaddingTop, 0, 0);
				mHandler.postDelayed(this, interval);
			} else {
				// The last frame snaps exactly to the end value, because the int truncation of the
				// interpolated frames may never land on it; the list is then scrolled to its last
				// row.
				mXLinearLayout.setPadding(0, endPaddingTop, 0, 0);
				if (endPaddingTop == 0) {
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mExListView.setSelection(mExListView.getCount() - 1);
					}
				});
			}
		}
	}

	/**
	 * Binds each AlertMsg to a row holding its text and time, reusing recycled rows through the
	 * ViewHolder stored in the row's tag.
	 */
	public class MessageAdapter extends BaseAdapter{
		
		public ArrayList<AlertMsg> msgList;
		public LayoutInflater mLayoutInflater;

		public MessageAdapter(Context context , ArrayList<AlertMsg> list){
			this.msgList = list;
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			 if (convertView == null) {
				convertView = mLayoutInflater.inflate(ResourceUtil.getLayoutIdByName(mContext, "aliwx_tooltip_chatwindow_rec_text"), null);
				holder = new ViewHolder();
				holder.alertMessageView = (TextView) convertView.findViewById(ResourceUtil.getIdByName(mContext, "rectText"));
				holder.alertDateTimeView = (TextView) convertView.findViewById(ResourceUtil.getIdByName(mContext, "date_time"));
				convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolder) convertView.getTag();
	        }
			 
			 AlertMsg msg = msgList.get(position);
			 int level = msg.level;
			 // Messages at level 6 or higher are drawn red and all others black; both branches set
			 // the colour because a recycled row keeps the colour it was last given.
			 if(6 <= level) {
				 holder.alertMessageView.setTextColor(Color.RED);
				 holder.alertDateTimeView.setTextColor(Color.RED);
			 } else {
				 holder.alertMessageView.setTextColor(Color.BLACK);
				 holder.alertDateTimeView.setTextColor(Color.BLACK);
			 }
			 holder.alertMessageView.setText(msg.getMsgContent());
			 // msg.time is treated as epoch milliseconds and formatted with the shared pattern,
			 // down to milliseconds.
			 String timeStr = simpleDateFormat.format(new Date(msg.time));
			 holder.alertDateTimeView.setText(timeStr);
			 return convertView;
		}
	}

	public static class ViewHolder{
		public TextView alertMessageView;
		public TextView alertDateTimeView;
	}
	
	private final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	public static Application mApplication;
	
	private void uploadLogFile(final Context context) {
		// The log snapshot is taken on the calling thread before the uploading check, so it is
		// read even when the tap is rejected.
		final String log = LogHelper.getAllLogSession();
		if(uploading) {
			IMNotificationUtils.getInstance().showToast("正在上传",context);
		} else {
			uploading = true;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ProcessResult result = LogUpload.uploadLog(log, context);
					// A null result is treated the same as a failed upload.
					if(result != null && result.success) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								uploading = false;
								MonitorReceiver.uploaded = true;
								// On success the hidden fileupload text becomes visible and shows
								// the name reported by LogUpload.getFileName.
								TextView textView = (TextView) mContentView.findViewById(ResourceUtil.getIdByName(mContext, "fileupload"));
								textView.setVisibility(View.VISIBLE);
								textView.setText("文件已上传"+", 文件名为:" + LogUpload.getFileName());
							}
						});
					} else {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								IMNotificationUtils.getInstance().showToast("上传失败",context);
								uploading = false;
							}
						});
					}
				}
			});
			t.start();
		}
	}

}
