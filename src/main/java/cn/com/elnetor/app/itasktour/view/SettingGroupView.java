/*
 * Builds a settings row by inflating layout_setting into this RelativeLayout. The row holds a left
 * label, an optional right text, a right icon and a red dot. Each constructor reads the
 * SettingGroupView styled attributes and hands them to initFromStyleAttr. That method first
 * inflates and finds the child views through init, then applies the attribute values over init's
 * defaults. setData later replaces the title, subtitle and the visibility of the dot and icon at
 * runtime, using the views found during construction.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

public class SettingGroupView extends RelativeLayout
{
	/**
	 * Stored by the constructors so that init can inflate the layout with it.
	 */
	private Context mContext;
	private ImageView iv_right;
	private ImageView ivRedDot;
	private TextView tvRight;
	private TextView tvLeft;

	public SettingGroupView(Context context)
	{
		this(context, null);
	}

	public SettingGroupView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SettingGroupView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		mContext = context;
		// Values come from the XML attribute set, then from the theme attribute defStyleAttr; no
		// default style resource is passed, unlike the four-argument constructor.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingGroupView, defStyleAttr, 0);
		initFromStyleAttr(a);
		a.recycle();
	}

	@TargetApi(21)
	public SettingGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingGroupView, defStyleAttr, defStyleRes);
		initFromStyleAttr(a);
		a.recycle();
	}

	private void init()
	{
		LayoutInflater.from(mContext).inflate(R.layout.layout_setting, this);
		tvLeft = (TextView) findViewById(R.id.tv_type);
		iv_right = (ImageView)findViewById(R.id.iv_right);
		ivRedDot = (ImageView)findViewById(R.id.iv_red_dot);
		tvRight = (TextView) findViewById(R.id.tv_des_right);
		tvLeft.setTextColor(getResources().getColor(R.color.white));
		tvRight.setTextColor(getResources().getColor(R.color.white));
		// These visibilities are only defaults: initFromStyleAttr overwrites all three right after
		// init returns, so the red dot ends up hidden unless the attribute at index 6 is true.
		tvRight.setVisibility(View.GONE);
		iv_right.setVisibility(View.VISIBLE);
		ivRedDot.setVisibility(View.VISIBLE);

		ivRedDot.setBackgroundResource(R.drawable.red_dot);
	}

	private void initFromStyleAttr(TypedArray a)
	{
		// init must run first, because every view field used below is null until it has inflated
		// the layout.
		init();

		// indices into R.styleable.SettingGroupView
		CharSequence lefText = a.getText(0);
		CharSequence rightText = a.getText(2);
		boolean rightTextVisible = a.getBoolean(4, false);
		boolean rightSettingIconVisible = a.getBoolean(5, true);
		boolean rightRedDotVisible = a.getBoolean(6, false);
		int rightTextColor = a.getColor(3,
				getResources().getColor(R.color.white));
		int letfTextColor = a.getColor(1,
				getResources().getColor(R.color.white));
		// -1 marks an absent icon attribute, in which case iv_right keeps the image set in the
		// layout.
		int resourceId = a.getResourceId(7,-1);

		tvLeft.setTextColor(letfTextColor);
		tvRight.setTextColor(rightTextColor);
		tvRight.setVisibility(rightTextVisible ? View.VISIBLE : View.GONE);
		iv_right.setVisibility(rightSettingIconVisible ? View.VISIBLE: View.GONE);
		ivRedDot.setVisibility(rightRedDotVisible? View.VISIBLE:View.GONE);

		if(!TextUtils.isEmpty(lefText)){
			tvLeft.setText(lefText);
		}
		// Right text is applied only when its visibility attribute is also true, so a hidden right
		// text keeps whatever the layout defines.
		if(!TextUtils.isEmpty(rightText) && rightTextVisible){
			tvRight.setText(rightText);
		}
		if(resourceId != -1){
			iv_right.setImageResource(resourceId);
		}
	}

	public void setData(String title, String subtitle, boolean isdotShow, boolean isArrowshow){
		tvLeft.setText(title);
		// A null subtitle leaves the right text's visibility and content unchanged; a non-null
		// one, even an empty string, forces it visible.
		if(subtitle != null){
			tvRight.setVisibility(VISIBLE);
			tvRight.setText(subtitle);
		}
		if(isdotShow){
			ivRedDot.setVisibility(View.VISIBLE);
		} else {
			ivRedDot.setVisibility(View.GONE);
		}
		if(isArrowshow){
			iv_right.setVisibility(View.VISIBLE);
		} else {
			iv_right.setVisibility(View.GONE);
		}
	}
}
