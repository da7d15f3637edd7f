/*
 * Shows the user's friends in a multi-select list and sends one invite request that adds the
 * checked friends to a team or trip. The friend list comes from the cache in iTaskTourManager if
 * it holds one; otherwise it is fetched, and onSuccess fills mDatas from the reply and stores it
 * in that cache. Row clicks keep mCheckedList in step with the list's checked positions, and
 * submit() turns that list into a userId parameter. onSuccess tells the two replies apart by URL
 * path, and after an invite reply it shows a dialog and closes the screen.
 */
package cn.com.elnetor.app.itasktour.team;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.MultiStateView;
import cn.com.elnetor.app.itasktour.view.StateButton;
import cn.com.elnetor.app.itasktour.view.dialog.AutoDialog;
import cn.com.elnetor.app.itasktour.view.smoothlistview.SmoothListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendAty extends BaseActivity {

    private SmoothListView mSmoothLv;
    /**
     * Backs the adapter; row n of the list widget maps to index n - 1 here.
     */
    private ArrayList<UserInfoBean> mDatas = new ArrayList<UserInfoBean>();
    private CustomAdapter mAdapter;
    /**
     * Friends currently checked, in the order they were checked; submit() sends their ids in that
     * order.
     */
    private ArrayList<UserInfoBean> mCheckedList = new ArrayList<UserInfoBean>();
    private MultiStateView multiStateView;
    /**
     * Read from the launching intent's extras in initData(); the extras bundle must be present or
     * that call fails.
     */
    private String teamId;
    private String tripId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        mSmoothLv = (SmoothListView) findViewById(R.id.lv_invite_friend);
        // Pull-to-refresh and load-more are turned off, so the list is filled only through
        // requestData().
        mSmoothLv.setLoadMoreEnable(false);
        mSmoothLv.setRefreshEnable(false);

        ((BackTopTitleView) findViewById(R.id.view_invite_friend_topbar)).setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override public void onBackClick() {
                finish();
            }
        });

        ((BackTopTitleView) findViewById(R.id.view_invite_friend_topbar)).setRightClickListener(new BackTopTitleView.RightClickListener() {
            @Override public void onRightClick(View v) {
                submit();
            }
        });

        // The title bar's right action and this button share the same path, so both submit the
        // same selection.
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submit();
            }
        });

        initData();
    }

    /**
     * Builds a query fragment like "&userId=5,9" for checked ids 5 and 9: commas between ids, none
     * after the last.
     */
    private void submit() {
        int size = mCheckedList.size();
        String[] arrays = new String[size];
        StringBuffer sb = new StringBuffer("&userId=");
        for (int i = 0; i < size; i++) {
            arrays[i] = mCheckedList.get(i).id + "";
            if (i == size - 1) {
                sb.append(arrays[i]);
            } else {
                sb.append(arrays[i]).append(",");
            }
        }

        // With nothing checked no request is sent and the tap does nothing.
        if (arrays.length == 0) {
            return;
        }
        HttpRequestHelper.getInstance().inviteFriends("INVITE", teamId, tripId, sb, this);
    }

    private void initData() {
        teamId = this.getIntent().getExtras().getString("bundle.team.id");
        tripId = this.getIntent().getExtras().getString("bundle.trip.id");
        mAdapter = new CustomAdapter();
        mSmoothLv.setAdapter(mAdapter);
        mSmoothLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The list widget has already toggled its own checked state for this row, so its
                // current value says whether to add or drop the friend.
                SparseBooleanArray checkedItemPositions = mSmoothLv.getCheckedItemPositions();
                boolean isChecked = checkedItemPositions.get(position);
                if (isChecked) {
                    // The click position is one ahead of the mDatas index, so position 1 refers to
                    // mDatas.get(0).
                    mCheckedList.add(mDatas.get(position - 1));
                } else {
                    mCheckedList.remove(mDatas.get(position - 1));
                }
            }
        });
        //构造空对象，空视图
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        // State 2 is shown with the empty-friends layout; onSuccess switches to it when the
        // fetched list is empty.
        multiStateView.setViewForState(R.layout.empty_circle_fragment_friend, 2);
        multiStateView.setStateListener(new MultiStateView.StateListener() {
            @Override public void onStateChanged(int viewState) {

            }

            @Override public void onStateInflated(int viewState, @NonNull View view) {
                // Only the views for states 1 and 2 get a retry handler, and it is bound each time
                // such a view is inflated.
                if (viewState == 1 || viewState == 2) {
                    StateButton retry = (StateButton) view.findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            requestData();
                        }
                    });
                }
            }
        });
        // State 0 is set before the first load; requestData() must run after the adapter is
        // attached because it notifies that adapter.
        multiStateView.setViewState(0);
        requestData();
    }

    /**
     * Appends rather than replaces, so mDatas grows by the cached list on every call that finds a
     * cache; with no cache the result arrives later in onSuccess.
     */
    private void requestData() {
        if (iTaskTourManager.getInstance().getFriendsList() != null) {
            mDatas.addAll(iTaskTourManager.getInstance().getFriendsList());
            mAdapter.notifyDataSetChanged();
        } else {
            HttpRequestHelper.getInstance().getMyRelationShip("FRIENDS", this);
        }
    }

    @Override public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        // Strips the server base so the remaining path can be matched against the known endpoints.
        String surl = url.replace(HttpRequestHelper.SERVER_URL, "");
        if (surl.startsWith("api/mobile/teams/action")) {
            try {
                JSONObject object = new JSONObject(response);
                int errorCode = object.optInt("errorCode");
                // Any non-zero errorCode ends here with no dialog, and the screen stays open.
                if (errorCode == 0) {
                    JSONArray array = object.optJSONArray("data");
                    StringBuffer sb = new StringBuffer();
                    int length = array.length();
                    // Joins each non-empty firstName with a comma and puts a space after the last
                    // entry; for names A and B the text is "A,B ".
                    for (int i = 0; i < length; i++) {
                        String firstName = array.getJSONObject(i).optString("firstName");
                        if (!TextUtils.isEmpty(firstName)) {
                            if (i == length - 1) {
                                sb.append(firstName + " ");
                            } else {
                                sb.append(firstName + ",");
                            }
                        }
                    }
                    // Empty text means no user in the reply had a first name, which gets the plain
                    // invite-sent message.
                    if (TextUtils.isEmpty(sb)) {
                        showAutoDismissDialog(getString(R.string.already_send_offer), 1500, new AutoDialog.OnDialogdimissListener() {
                            @Override public void OnDialogDismiss(boolean dismiss, AutoDialog dialog) {
                                finish();
                            }
                        });
                    } else {
                        // Otherwise the joined names fill the message's format argument; either
                        // dialog closes after 1500 ms and then finishes the activity.
                        showAutoDismissDialog(getString(R.string.already_in_the_same_team_or_trip, sb), 1500, new AutoDialog.OnDialogdimissListener() {
                            @Override public void OnDialogDismiss(boolean dismiss, AutoDialog dialog) {
                                finish();
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (surl.startsWith("api/mobile/user-relations/follows")) {
            ArrayList<UserInfoBean> newList = new ArrayList<UserInfoBean>();
            try {
                // This endpoint answers with a bare JSON array, not an object wrapped in errorCode
                // and data.
                JSONArray array = new JSONArray(response);
                int length = array.length();
                // An empty array shows the empty view; the loop below then adds nothing.
                if (array == null || length == 0) {
                    multiStateView.setViewState(2);
                }
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Each element is round-tripped through its string form so the app's shared
                    // Gson can map it onto UserInfoBean.
                    UserInfoBean bean = TasktourApplication.getGson().fromJson(object.toString(), UserInfoBean.class);
                    newList.add(bean);
                }
                mDatas.addAll(newList);
                // Caches the fetched list so later openings of this screen skip the request.
                iTaskTourManager.getInstance().setFriendsList(newList);
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures are only logged after the base handling; the list and its state view are left as
     * they were.
     */
    @Override public void onError(String errorMsg, String url, int actionId) {
        super.onError(errorMsg, url, actionId);
        Log.d("dev", "onError: " + errorMsg);
    }

    /**
     * Reads straight from mDatas, so any change to that list must be followed by
     * notifyDataSetChanged().
     */
    private class CustomAdapter extends BaseAdapter {

        @Override public int getCount() {
            return mDatas.size();
        }

        @Override public UserInfoBean getItem(int position) {
            return mDatas.get(position);
        }

        @Override public long getItemId(int position) {
            // Row ids come from the bean's hashCode, not from its position.
            return mDatas.get(position).hashCode();
        }

        @Override public View getView(int position, View convertView, ViewGroup container) {
            UserInfoBean bean = getItem(position);
            ViewHolder holder;
            // Rows are inflated once and reused; the holder saved in the tag avoids looking up the
            // child views again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_invite_friend, container, false);
                holder = new ViewHolder();
                holder.iv_invite_avatar = (ImageView) convertView.findViewById(R.id.iv_invite_avatar);
                holder.iv_invite_gender = (ImageView) convertView.findViewById(R.id.iv_invite_gender);
                holder.tv_invite_friend = (TextView) convertView.findViewById(R.id.tv_invite_friend);
                holder.tv_invite_level = (TextView) convertView.findViewById(R.id.tv_invite_level);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CommonUtil.showCircleNetImage(InviteFriendAty.this, holder.iv_invite_avatar, R.drawable.place_holder_avatar_42, bean.avatar);
            // Assumes every bean carries a userDetail; the level number is shown as text.
            holder.tv_invite_level.setText("" + bean.userDetail.level);
            holder.tv_invite_friend.setText(bean.firstName);
            // Gender is compared with the localized "male" string; any other value shows the
            // female icon, and a missing value shows the male icon.
            if (bean.getGender() != null) {
                holder.iv_invite_gender.setImageResource(bean.getGender().equals(getString(R.string.male)) ? R.mipmap.male : R.mipmap.female);
            } else {
                holder.iv_invite_gender.setImageResource(R.mipmap.male);
            }
            return convertView;
        }

        /**
         * Holds the child views of one row so reuse needs no findViewById calls.
         */
        class ViewHolder {
            ImageView iv_invite_avatar;
            ImageView iv_invite_gender;
            TextView tv_invite_friend;
            TextView tv_invite_level;
        }
    }
}
