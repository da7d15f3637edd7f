/*
 * Shows the results overlay for a regular finished trip: distance, sight and secret counts, the
 * user's avatar, three action buttons, and text labels placed at given screen points. The buttons
 * report taps to a listener as codes 0, 1 and 2. setFinishData fills the counts from a JSON
 * object. The title labels sit in their own layer, which addTitlePosition fills one label at a
 * time and clearTitles empties.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CompleteUsualTripView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;

    private TextView tvLocationCount,tvDistance,tvSecretCount;
    /**
     * May stay null; taps on the buttons are then ignored.
     */
    private OnBottomBtnClickListener mOnBottomBtnClickListener;
    /**
     * Holds only the labels added by addTitlePosition, positioned by their margins.
     */
    private RelativeLayout titles_layer;
    private RelativeLayout rl_buttons;

    public CompleteUsualTripView(Context context) {
        this(context, null);
    }

    public CompleteUsualTripView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors pass through here, so initView runs once for them as
     * well.
     */
    public CompleteUsualTripView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompleteUsualTripView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_complete_usual_trip, this, true);
        titles_layer=(RelativeLayout) findViewById(R.id.titles_layer);
        ImageView mAvatar=(ImageView)findViewById(R.id.iv_avatar);
        rl_buttons=(RelativeLayout)findViewById(R.id.buttons_layer);

        tvDistance=(TextView)findViewById(R.id.tv_distance_value);
        tvLocationCount=(TextView)findViewById(R.id.tv_location_count);
        tvSecretCount=(TextView)findViewById(R.id.tv_secret_count);

        // Consume clicks so they don't reach views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        RelativeLayout rl_share=(RelativeLayout)findViewById(R.id.rl_share);
        RelativeLayout rl_comment=(RelativeLayout)findViewById(R.id.rl_comment);
        RelativeLayout rl_save=(RelativeLayout)findViewById(R.id.rl_save);
        rl_share.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        rl_save.setOnClickListener(this);
        // Loads the current user's avatar as a circle, showing place_holder_avatar_42 until it
        // arrives.
        CommonUtil.showCircleNetImage(mContext,mAvatar,R.drawable.place_holder_avatar_42, UserInfoBean.getMyInfo().getAvatar());
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout, so hiding them does not shift the other
     * views.
     */
    public void setButtonsVisible(boolean visible){
        if(visible){
            rl_buttons.setVisibility(VISIBLE);
        }else{
            rl_buttons.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(mOnBottomBtnClickListener!=null){
            switch(view.getId()){
                case R.id.rl_share:
                    mOnBottomBtnClickListener.OnBottomBtnClickListener(0);
                    break;
                case R.id.rl_comment:
                    mOnBottomBtnClickListener.OnBottomBtnClickListener(1);
                    break;
                case R.id.rl_save:
                    mOnBottomBtnClickListener.OnBottomBtnClickListener(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * optInt gives 0 for a missing key. distance is divided by 1000 and rounded half-up to one
     * decimal without a unit, so 1150 shows "1.2" and 800 shows "0.8".
     */
    public void setFinishData(JSONObject datas, int distance) {
        int preCondition = datas.optInt("preCondition");
        int finishLocation = datas.optInt("finish");
        float f = distance / 1000f;
        // Going through Float.toString rounds the printed decimal, not the float's slightly lower
        // binary value.
        BigDecimal b = new BigDecimal(Float.toString(f));
        float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        String strDistance = f1 + "";
        tvDistance.setText(strDistance);
        tvLocationCount.setText(finishLocation+"");
        tvSecretCount.setText(preCondition+"");
    }

    public interface OnBottomBtnClickListener {
        void OnBottomBtnClickListener(int type);
    }

    public void setOnBottomBtnClickListener(OnBottomBtnClickListener listener) {
        mOnBottomBtnClickListener=listener;
    }

    //清除标题点，重新定位前调用
    public void clearTitles() {
        titles_layer.removeAllViews();
    }

    //添加标题点
    public void addTitlePosition(Point op, String title,int height) {
        // Does nothing for an empty title or a null point. Every call adds a new label; clearTitles
        // removes them all.
        if(!TextUtils.isEmpty(title)&&op!=null){
            TextView textView=new TextView(getContext());
            textView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            textView.setTextColor(getContext().getResources().getColor(R.color.white));
            textView.setTextSize(12);
            textView.setText(title);
            titles_layer.addView(textView);
            // The width is estimated as the character count times the pixel value
            // DisplayUtil.sp2px returns for 12f; it is not measured.
            int w=title.length()* DisplayUtil.sp2px(getContext(),12f);
            LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // The label's top sits height pixels above op.y, and its estimated centre is on op.x.
            // For example, 4 characters with sp2px giving 36 make w = 144, so leftMargin = op.x -
            // 72.
            lp.topMargin=op.y-height;
            lp.leftMargin=op.x-w/2;
            textView.setLayoutParams(lp);
        }
    }


}
