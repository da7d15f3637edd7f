/*
 * Full-screen host that shows one chat text enlarged. It reads the text from its launching Intent
 * and hands it to an EnlargeChattingTextFragment through the fragment's arguments, under the same
 * key.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.sdk.android.R;

/**
 * 增强消息放大显示activity
 */
public class EnlargeChattingTextActivity extends FragmentActivity {
	private static final String TAG = "EnlargeChattingTextActivity";
	
	private EnlargeChattingTextFragment mFragment;
	
	private String mEnhancedChattingText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aliwx_enlarge_enhanced_text_activity);
		// Must run before createFragment, which copies mEnhancedChattingText into the arguments;
		// with no Intent or no extra, the fragment gets a null text.
		initContent();
		createFragment();
		
		YWLog.i(TAG, "onCreate");
	}
	
	/**
	 * 初始化content
	 */
	private void initContent() {
		Intent intent = getIntent();
		if (intent != null) {
			mEnhancedChattingText = intent.getStringExtra(EnlargeChattingTextFragment.ENHANCED_CHATTING_TEXT);
		}
	}
	
	
	/**
	 * 创建fragment
	 */
	private void createFragment() {
		mFragment = new EnlargeChattingTextFragment();
        Bundle b = new Bundle();
        b.putString(EnlargeChattingTextFragment.ENHANCED_CHATTING_TEXT, mEnhancedChattingText);
        mFragment.setArguments(b);
		// Replace rather than add, so a recreated activity keeps at most one fragment in
		// R.id.container.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
	}
	
}
