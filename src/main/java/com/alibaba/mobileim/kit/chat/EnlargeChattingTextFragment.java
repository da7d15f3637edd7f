/*
 * Shows an enhanced chat message enlarged, with smiley codes rendered as images, inside a bounce
 * scroll view; a tap or long press on it closes the hosting activity. The text arrives in the
 * fragment arguments under ENHANCED_CHATTING_TEXT. The inflated view is cached in a field, so
 * later onCreateView calls reuse it.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.kit.chat.widget.BounceScrollView;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.sdk.android.R;

/**
 * 增强消息放大显示fragment
 */
public class EnlargeChattingTextFragment extends Fragment {
	public static final String ENHANCED_CHATTING_TEXT = "enhancedChattingText";
	
	private Context context;
	private View view;
	
	private IMSmilyCache smilyManager;
	
	private TextView mEnlargedText;
	private BounceScrollView mEnlargedTextScroll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// On a repeat onCreateView, the cached view is detached from its old parent first, because
		// a view that still has a parent cannot be attached again; init therefore runs only on the
		// first inflation.
		if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
	        view = inflater.inflate(R.layout.aliwx_enlarge_enhanced_text, null);
	        init();
        }
        return view;
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		mEnlargedText = (TextView) view.findViewById(R.id.enlarged_text);
		
		mEnlargedTextScroll = (BounceScrollView) view.findViewById(R.id.enlarged_text_scroll);
		mEnlargedTextScroll.setScrollViewListener(new BounceScrollView.ScrollViewListener() {
			
			@Override
			public void onShortOrLongClick() {
				onBackPressed();
			}
		});
	}
	
	private void init() {
		context = getActivity();
		smilyManager = IMSmilyCache.getInstance();
		initViews();
		initContents();
	}
	
	/**
	 * 初始化contents
	 */
	private void initContents() {
		Bundle b = getArguments();
		String enhancedChattingText = b.getString(ENHANCED_CHATTING_TEXT);
		setEnhancedChattingText(enhancedChattingText);
	}

	/**
	 * 设置放大显示的文本（含表情）
	 * @param enhancedChattingText
	 */
	private void setEnhancedChattingText(String enhancedChattingText) {
		// Null or empty text, or no smiley cache, leaves the TextView unchanged.
		if (smilyManager != null && ! TextUtils.isEmpty(enhancedChattingText)) {
			// The dimension resource is truncated to whole pixels before being passed as the third
			// argument.
			CharSequence span = smilyManager.getSmilySpan(
					context, 
					enhancedChattingText,
					(int) context.getResources().getDimension(R.dimen.aliwx_enlarged_text_smily_column_width)
					);
			// If the cache returns no span, the raw text is shown as is.
			if (span != null) {
				mEnlargedText.setText(span);
			} else {
				mEnlargedText.setText(enhancedChattingText);
			}
		} 
	}
	
	/**
	 * backPressed trigger事件
	 */
	public void onBackPressed() {
		getActivity().finish();
	}
	
}
