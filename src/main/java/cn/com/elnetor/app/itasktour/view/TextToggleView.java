/*
 * Shows a left label beside a ToggleButton inflated from view_text_toggle, and relays the toggle's
 * state changes to one optional outside listener. Both constructors inflate the layout before
 * calling init, because init looks up the child views. init reads the label text and colour from
 * the TextToggleView attributes and hooks the toggle's callback. setToggleCheck drives the toggle
 * from code through setToggleOn or setToggleOff.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

public class TextToggleView extends RelativeLayout
{
	private Context mContext;

	private ToggleButton mToggle;
	private OnToggleChangedListener mOnToggleChangedListener;

	public TextToggleView(Context context)
	{
		this(context, null);
	}

	public TextToggleView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TextToggleView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_text_toggle, this);

		// Only the XML attribute set is read here; defStyleAttr and defStyleRes are not passed on,
		// so theme or style defaults for these attributes do not apply.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextToggleView);
		init(a);
		a.recycle();
	}

	@TargetApi(21)
	public TextToggleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_text_toggle, this);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextToggleView);
		init(a);
		a.recycle();
	}

	private void init(TypedArray a)
	{
		// indices into R.styleable.TextToggleView
		CharSequence lefText = a.getText(0);
		int leftTextColor = a.getColor(1,
				getResources().getColor(R.color.white));

		TextView tvLeft = (TextView) findViewById(R.id.tv_left_toggle);
		mToggle = (ToggleButton) findViewById(R.id.tg_right_toggle);
		tvLeft.setTextColor(leftTextColor);

		// With no text attribute, the label keeps the text defined in the layout.
		if (!TextUtils.isEmpty(lefText))
		{
			tvLeft.setText(lefText);
		}

		mToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged()
		{
			@Override
			public void onToggle(boolean isChecked)
			{
				// The field is read on each toggle event, so a listener set later through
				// setOnToggleChangedListener still receives changes; while none is set, changes
				// are dropped.
				if (mOnToggleChangedListener != null)
				{
					mOnToggleChangedListener.OnToggleChange(isChecked);
				}
			}
		});
	}

	public interface OnToggleChangedListener
	{
		public void OnToggleChange(boolean isChecked);
	}

	public void setOnToggleChangedListener(OnToggleChangedListener listener)
	{
		mOnToggleChangedListener = listener;
	}

	public void setToggleCheck(boolean check)
	{
		if (check)
		{
			mToggle.setToggleOn();
		}
		else
		{
			mToggle.setToggleOff();
		}
	}
}
