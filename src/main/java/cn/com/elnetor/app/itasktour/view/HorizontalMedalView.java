/*
 * A horizontal row of badge images with names, plus a left label and a count of earned badges on
 * the right, built from the same recycleview_horizontal layout. Construction only inflates the
 * layout and wires up the list. Nothing loads until getBadges is called, which fetches either the
 * own badges or another user's, depending on the id. Every successful reply, whatever its URL, is
 * parsed in onSuccess into MedalBean rows, which the adapter draws with an active or an inactive
 * image. Tapping the count text is passed on to the optional ImgClickListener.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.rvadapter.ListBaseAdapter;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalMedalView extends LinearLayout implements HttpRequestHelperListenr {

    private Context mContext;
    private TextView mCount, lefttext_tv;
    private RecyclerView mRvView;

    public HorizontalMedalView(Context context) {
        this(context, null);
    }

    public HorizontalMedalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalMedalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The TypedArray is valid only until recycle() below, so init reads both texts before
        // returning.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.HorizontalView, defStyleAttr, 0);
        init(typedArray);
        typedArray.recycle();
    }

    @TargetApi(21)
    public HorizontalMedalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.HorizontalView, defStyleAttr, defStyleRes);
        init(typedArray);
        typedArray.recycle();

    }

    private void init(TypedArray typedArray) {

        LayoutInflater.from(mContext).inflate(R.layout.recycleview_horizontal, HorizontalMedalView.this, true);
        // Attributes are read by position in R.styleable.HorizontalView: index 0 for the left
        // label and index 1 for the right one.
        CharSequence leftText = typedArray.getText(0);
        CharSequence rightText = typedArray.getText(1);
        // The count shares the right-text view, so the styled right text is replaced once badges
        // load.
        mCount = (TextView) findViewById(R.id.righttext_tv);
        mRvView = (RecyclerView) findViewById(R.id.recyclerview);
        lefttext_tv = (TextView) findViewById(R.id.lefttext_tv);
        TextView righttext_tv = (TextView) findViewById(R.id.righttext_tv);
        setText(lefttext_tv, leftText);
        setText(righttext_tv, rightText);
        findViewById(R.id.righttext_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.OnImgClicked();
            }
        });
        // The list is set up inside the constructor, so mAdapter already exists before getBadges
        // can deliver a reply.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvView.setLayoutManager(linearLayoutManager);
        mAdapter = new AvatarAdapter(mContext);
        mRvView.setLayoutManager(linearLayoutManager);
        mRvView.setAdapter(mAdapter);
    }

    private void setText(TextView tv, CharSequence chars) {

        if (!TextUtils.isEmpty(chars)) {
            tv.setText(chars);
        }
    }

    /**
     * Replaces the left label; a null or empty value keeps the current one.
     */
    public void setLeftText(String left){
        setText(lefttext_tv,left);
    }

    /**
     * A null or empty id requests the own badges, and any other id requests that user's badges;
     * both replies go to onSuccess.
     */
    public void getBadges(String id) {
        if (TextUtils.isEmpty(id))
            HttpRequestHelper.getInstance().getMyBadges(this);
        else
            HttpRequestHelper.getInstance().getOtherBadges(id, this);
    }

    @Override
    public void onRequest(String url, boolean success) {

    }

    AvatarAdapter mAdapter = null;


    @Override
    public void onSuccess(String result, String url, int code) {
        List<MedalBean> mDatas = new ArrayList<>();
        // Both URL branches are empty, so any successful reply on this listener is parsed as a
        // badge array.
        if (url.startsWith("api/mobile/user-badges/my-badges")) {

        } else if (url.startsWith("api/mobile/user-badges/other-badges")) {

        }
        try {
            JSONArray array = new JSONArray(result);
            int num = array.length();
            // Only active entries are counted; for example, five badges with two active shows "2".
            int correctNum = 0;
            for (int i = 0; i < num; i++) {
                JSONObject object = array.optJSONObject(i);
                // optString gives an empty string for a missing key and optBoolean defaults active
                // to false, so incomplete entries still become rows.
                String img = object.optString("img");
                String normalImg = object.optString("normalImg");
                String id = object.optString("id");
                String name = object.optString("name");
                boolean isActive = object.optBoolean("active", false);
                if (isActive)
                    correctNum++;
                // img becomes the active image and normalImg the inactive one, following the
                // constructor's parameter order.
                MedalBean bean = new MedalBean(id, img, normalImg, name, isActive);
                mDatas.add(bean);
            }
            mCount.setText(correctNum + "");
            mAdapter.setDataList(mDatas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String result, String url, int code) {
        // Errors are only logged; the row keeps its current badges and count.
        Log.d("HttpRequest onError", "onError: ");
    }

    @Override
    public void onBadNetwork(String url) {

    }


    /**
     * Holds one parsed badge; the adapter uses active to choose which of the two images to show.
     */
    class MedalBean {
        public String activeImg, unActiveImg, title,id;
        public boolean active = false;


        public MedalBean(String id, String activeImg, String unActiveImg, String title, boolean active) {

            this.id = id;
            this.unActiveImg = unActiveImg;
            this.activeImg = activeImg;
            this.active = active;
            this.title = title;
        }
    }

    class AvatarAdapter extends ListBaseAdapter<MedalBean> {


        public AvatarAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_horizontal_list_medal;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            ImageView avatar = holder.getView(R.id.iv_friend_avatar);
            TextView name = holder.getView(R.id.tv_medal_name);

            MedalBean bean = mDataList.get(position);
            name.setText(bean.title);
            // Earned badges show their active image and others the normal one, both with the medal
            // drawable as a placeholder.
            if (bean.active) {
                CommonUtil.showNetImage(mContext, avatar, R.drawable.medal, bean.activeImg);
            } else {
                CommonUtil.showNetImage(mContext, avatar, R.drawable.medal, bean.unActiveImg);
            }

        }
    }

    /**
     * Optional; while it is null, taps on the count text do nothing.
     */
    private ImgClickListener mListener;

    public void setImgClickListener(ImgClickListener listener) {
        mListener = listener;
    }

    public interface ImgClickListener {
        void OnImgClicked();
    }
}
