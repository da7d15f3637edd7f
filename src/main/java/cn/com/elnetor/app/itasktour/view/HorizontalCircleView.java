/*
 * A horizontal strip of round friend avatars, with a label on the left and a count on the right,
 * built from the recycleview_horizontal layout. Construction inflates the layout, applies the two
 * styled texts and at once asks the server for the followed users, passing itself as the callback.
 * onSuccess routes replies by URL prefix: the follow list fills the count and the adapter, and a
 * single-user reply opens that user's profile screen. Tapping an avatar sends that single-user
 * request, so both flows come back through the same onSuccess. Tapping the count is passed on to
 * the optional ImgClickListener.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.OtherUserInfoActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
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

public class HorizontalCircleView extends LinearLayout implements HttpRequestHelperListenr {

    private Context mContext;
    private TextView mCount;
    private RecyclerView mRvView;
    /**
     * Optional; while it is null, taps on the count text do nothing.
     */
    private ImgClickListener mListener;

    public HorizontalCircleView(Context context) {
        this(context, null);
    }

    public HorizontalCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The TypedArray is valid only until recycle() below, so init must finish reading it
        // before the constructor returns.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.HorizontalView, defStyleAttr, 0);
        init(typedArray);
        typedArray.recycle();
    }

    /**
     * Same steps as the three-argument constructor, with an explicit defStyleRes passed to both
     * super and obtainStyledAttributes.
     */
    @TargetApi(21)
    public HorizontalCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.HorizontalView, defStyleAttr, defStyleRes);
        init(typedArray);
        typedArray.recycle();

    }

    private void init(TypedArray typedArray) {
        LayoutInflater.from(mContext).inflate(R.layout.recycleview_horizontal, HorizontalCircleView.this, true);
        // Attributes are read by position in R.styleable.HorizontalView: index 0 for the left
        // label and index 1 for the right one.
        CharSequence leftText = typedArray.getText(0);
        CharSequence rightText = typedArray.getText(1);
        // The count and the right text are the same TextView, so the styled right text shows only
        // until a follow list arrives and overwrites it.
        mCount = (TextView) findViewById(R.id.righttext_tv);
        mRvView = (RecyclerView) findViewById(R.id.recyclerview);
        TextView lefttext_tv = (TextView) findViewById(R.id.lefttext_tv);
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
        initData();
    }

    /**
     * Null or empty text is skipped, which leaves whatever text the layout defines.
     */
    private void setText(TextView tv, CharSequence chars) {

        if (!TextUtils.isEmpty(chars)) {
            tv.setText(chars);
        }
    }

    private void initData() {
        // Sends the follow-list request with this view as listener; the reply lands in onSuccess,
        // which uses mAdapter, assigned a few lines below.
        getMyFriends();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvView.setLayoutManager(linearLayoutManager);
        mAdapter = new AvatarAdapter(mContext);
        mRvView.setLayoutManager(linearLayoutManager);
        mRvView.setAdapter(mAdapter);
    }


    @Override
    public void onRequest(String url, boolean success) {

    }

    AvatarAdapter mAdapter = null;

    @Override
    public void onSuccess(String result, String url, int code) {
        // Replies are told apart by URL prefix, since avatar taps and the list request share this
        // listener.
        if (url.startsWith("api/mobile/user-relations/follows")) {
            List<UserInfoBean> mDatas = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(result);
                int num = array.length();
                // The count is the number of array entries, so a reply with three users shows "3".
                // If the body is not a JSON array, the constructor above throws first, and both
                // the count and the list keep their previous state.
                mCount.setText(num + "");
                for (int i = 0; i < num; i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Each entry is turned back into a JSON string and mapped onto UserInfoBean by
                    // Gson.
                    UserInfoBean infoBean = TasktourApplication.getGson().fromJson(object.toString(), UserInfoBean.class);
                    mDatas.add(infoBean);
                }
                mAdapter.setDataList(mDatas);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (url.startsWith("api/mobile/account/other")) {
            UserInfoBean bean = TasktourApplication.getGson().fromJson(result, UserInfoBean.class);
            // A null bean or an id of 0 counts as no user, so nothing is opened.
            if (bean != null && bean.getId() != 0) {
                Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                // The selected user is passed through the shared manager rather than the Intent,
                // and it is stored before the activity starts.
                iTaskTourManager.getInstance().selectedUser = bean;
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Errors and network failures are ignored, and the strip keeps what it last showed.
     */
    @Override
    public void onError(String result, String url, int code) {

    }

    @Override
    public void onBadNetwork(String url) {

    }

    public void setImgClickListener(ImgClickListener listener) {
        mListener = listener;
    }

    public interface ImgClickListener {
        void OnImgClicked();
    }


    /**
     * Public so callers can refresh the strip; each reply replaces the adapter's whole data list.
     */
    public void getMyFriends() {
        HttpRequestHelper.getInstance().getMyFriends("FRIENDS", this);
    }


    class AvatarAdapter extends ListBaseAdapter<UserInfoBean> {


        public AvatarAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_horizontal_list_circle;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            ImageView avatar = holder.getView(R.id.iv_friend_avatar);
            final UserInfoBean bean = mDataList.get(position);
            // The stored avatar is a path added to the end of the image server base URL.
            String avatarUrl = HttpRequestHelper.IMAGE_SERVER_URL + bean.avatar;
            CommonUtil.showCircleNetImage(mContext, avatar, R.drawable.place_holder_avatar_42, avatarUrl);

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap looks the user up by id; the reply comes back to onSuccess's
                    // account/other branch, which opens the profile.
                    HttpRequestHelper.getInstance().getOtherUserInfo(bean.getId() + "", HorizontalCircleView.this);
                }
            });
        }
    }


}
