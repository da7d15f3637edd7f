/*
 * A settings row view with a left title, a clickable content text and an optional right image, set
 * up from XML attributes. Taps on the content text are forwarded to a registered
 * OnTextClickListener.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

import attrs.CommonSettingStyleables;

public class CommonSettingView extends RelativeLayout {

    private Context mContext;

    private TextView mContent;

    public CommonSettingView(Context context) {
        this(context, null);
    }

    public CommonSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Both shorter constructors chain into this one; the TypedArray is recycled right after
        // init, since init reads every value it needs up front.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CommonSettingStyleables.CommonSettingView, defStyleAttr, 0);
        init(typedArray);
        typedArray.recycle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CommonSettingStyleables.CommonSettingView, defStyleAttr, defStyleRes);
        init(typedArray);
        typedArray.recycle();
    }


    private void init(TypedArray ta) {
        LayoutInflater.from(mContext).inflate(R.layout.layout_common_setting, this, true);
        // Values are read by position in CommonSettingStyleables.CommonSettingView: 0 is the
        // title, 1 its colour (main_green by default), 2 the right image and 3 the flag that shows
        // it (false by default).
        String leftTitle = (String) ta.getText(0);
        int leftTitleColor = ta.getColor(1, getResources().getColor(R.color.main_green));
        Drawable imgSrc = ta.getDrawable(2);
        boolean isExistRightImg = ta.getBoolean(3, false);


        TextView titleTv = (TextView) findViewById(R.id.left_tv);
        mContent = (TextView) findViewById(R.id.content_tv);
        ImageView imageView = (ImageView) findViewById(R.id.right_img);

        // The flag alone controls visibility: a drawable without the flag stays hidden, and the
        // flag without a drawable shows whatever image the layout already has.
        if (imgSrc != null && isExistRightImg) {
            imageView.setImageDrawable(imgSrc);
        }
        if (isExistRightImg) {
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
        // The colour is applied only together with a non-empty title, so an empty title keeps the
        // layout's own text and colour.
        if (!TextUtils.isEmpty(leftTitle)) {
            titleTv.setText(leftTitle);
            titleTv.setTextColor(leftTitleColor);
        }

        mContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it can be set or replaced at any point;
                // with none set, taps do nothing.
                if (mListener != null) {
                    mListener.onTextClick();
                }
            }
        });

    }


    private OnTextClickListener mListener;

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.mListener = listener;
    }

    public interface OnTextClickListener {
        void onTextClick();
    }


    public void setTextContent(String content) {
        // Null or empty content is ignored, so this method cannot clear text that is already
        // shown.
        if (!TextUtils.isEmpty(content)) {
            mContent.setText(content);
        }
    }

}
