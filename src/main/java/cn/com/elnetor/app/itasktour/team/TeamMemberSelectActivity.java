/*
 * Lets the user pick teammates either to remove from the team or to hand the leader role to, then
 * reports the changed team back to the caller. onCreate reads the team, trip and a multi-select
 * flag from AppConfig and lists every member except the current user. With no team or no members,
 * it cancels at once. The flag picks the mode: multi-select kicks the chosen members, and
 * single-select transfers leadership to one member. submitSelection gathers the ticked rows into
 * selectedUsers and sends the request. onSuccess applies the change to the team, stores it back
 * under "bundle.my.team" and returns that key in the result intent.
 */
package cn.com.elnetor.app.itasktour.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import app.net.HttpRequestHelper;

public class TeamMemberSelectActivity extends BaseActivity {

    /**
     * One row per listed member with its tick state; SelectAdapter draws from it and
     * submitSelection scans it.
     */
    private ArrayList<SelectableUser> selectables;
    private Button confirmButton;
    private BackTopTitleView topBar;
    /**
     * True for kick mode, where any number of rows can be ticked. False for leader transfer, where
     * at most one can be ticked.
     */
    private boolean multiSelect;
    private ListView listView;
    private BaseAdapter adapter;
    private TeamInfoBean myTeam;
    private TripBean trip;
    /**
     * Filled by submitSelection and read again in onSuccess, where the kicked users are removed
     * from the team. It holds the same objects as myTeam.hasMembers.
     */
    private List<UserInfoBean> selectedUsers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_teammember);
        ImmersionBar.with(this).transparentBar().fitsSystemWindows(false).navigationBarColor(R.color.main_black).init();
        selectables = new ArrayList<SelectableUser>();
        selectedUsers = new ArrayList<>();
        myTeam = (TeamInfoBean) AppConfig.getInstance().getValue("bundle.my.team");
        trip = (TripBean) AppConfig.getInstance().getValue("bundle.trip");
        multiSelect = (Boolean) AppConfig.getInstance().getValue("bundle.is.multi");
        if (myTeam != null && myTeam.hasMembers != null && myTeam.hasMembers.size() != 0) {
            for (UserInfoBean userInfoBean : myTeam.hasMembers) {
                // The current user is left out of the list. A team whose only member is the
                // current user still opens, with an empty list.
                if (!userInfoBean.getId().equals(UserInfoBean.getMyInfo().getId())) {
                    SelectableUser user = new SelectableUser();
                    user.user = userInfoBean;
                    user.selected = false;
                    selectables.add(user);
                }
            }
        } else {
            ToastUtil.show("战队不存在或战队无成员。");
            this.setResult(RESULT_CANCELED);
            this.finish();
            return;
        }
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        topBar = (BackTopTitleView) findViewById(R.id.view_invite_friend_topbar);
        if (multiSelect) {
            //踢人
            topBar.setTitleText(R.string.kick_members);
            confirmButton.setText(R.string.kick_out);
        } else {
            //移交队长
            topBar.setTitleText(R.string.team_transfer_leader);
            confirmButton.setText(R.string.transfer_to);
        }
        //返回
        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                TeamMemberSelectActivity.this.setResult(RESULT_CANCELED);
                TeamMemberSelectActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
        listView = (ListView) findViewById(R.id.data_list);
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);

    }

    private void submitSelection() {

        // Rebuilt from the tick state on every press, so it matches the rows as they were when the
        // request was sent.
        selectedUsers.clear();
        for (SelectableUser selectableUser : selectables) {
            if (selectableUser.selected) {
                selectedUsers.add(selectableUser.user);
            }
        }

        if (multiSelect) {
            List<Long> userId = new ArrayList<>();
            if (selectedUsers.size() == 0) {
                ToastUtil.show("请选择要踢的人。");
                return;
            }
            for (UserInfoBean userInfoBean : selectedUsers) {
                userId.add(userInfoBean.getId());
            }
            // The user ids go out with the REMOVE action, and the reply is matched in onSuccess by
            // its url prefix.
            HttpRequestHelper.getInstance().teamActionUsers("REMOVE", myTeam, trip, userId, this);
        } else {
            UserInfoBean selectedUser = null;
            if (selectedUsers.size() == 0) {
                ToastUtil.show("请选择要移交的队长。");
                return;
            } else {
                // Single-select mode keeps at most one row ticked, so the first selected entry is
                // the only one.
                selectedUser = selectedUsers.get(0);
            }
            //移交队长
            if (selectedUser != null) {
                // The path holds the team id, then the member id. For example, team 12 and member
                // 34 give ".../turnLeaderId/12/34", and onSuccess reads the 34 back from this url.
                String url = "api/mobile/teams/turnLeaderId/" + myTeam.getId() + "/" + selectedUser.getId();
                HttpRequestHelper.getInstance().requestByType(0, url, this);
            } else {
                ToastUtil.show("请选择要移交的队长。");
            }
        }


    }

    @Override
    public void onError(String error, String url, int errorCode) {
        // Nothing is shown here beyond what the base class does.
        super.onError(error, url, errorCode);
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        if (url.startsWith("api/mobile/teams/action?type=REMOVE&id=")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // errorCode defaults to 0 here, so a reply without it counts as a successful kick.
                int errorCode = jsonObject.optInt("errorCode", 0);
                String message = jsonObject.optString("message", "");
                if (errorCode == 0) {
                    ToastUtil.show("踢人成功");
                    // The selected users are the very objects taken from hasMembers, so removeAll
                    // finds them even by reference alone.
                    myTeam.hasMembers.removeAll(selectedUsers);
                    AppConfig.getInstance().putValue("bundle.my.team", myTeam);
                    Intent result = new Intent();
                    result.putExtra("data", "bundle.my.team");
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    ToastUtil.show(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/teams/turnLeaderId/")) {
            ToastUtil.show("移交成功");
            // The response body is not checked. The new leader is the member id at the end of the
            // request url.
            myTeam.setLeaderId(Long.parseLong(url.substring(url.lastIndexOf('/') + 1)));
            AppConfig.getInstance().putValue("bundle.my.team", myTeam);
            Intent result = new Intent();
            result.putExtra("data", "bundle.my.team");
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Adapter over selectables. Each row shows an avatar, a first name and a tick image whose
     * drawable depends on the mode.
     */
    private class SelectAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return selectables.size();
        }

        @Override
        public SelectableUser getItem(int position) {
            return selectables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SelectableUser item = getItem(position);
            SelectItemHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_team_member, parent, false);
                holder = new SelectItemHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_invite_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_invite_friend);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.cb_invite);
                convertView.setTag(holder);
            } else {
                holder = (SelectItemHolder) convertView.getTag();
            }
            if (multiSelect) {
                holder.checkBox.setImageResource(R.drawable.selector_invite_friend);
            } else {
                holder.checkBox.setImageResource(R.drawable.selector_single_select);
            }

            CommonUtil.showCircleNetImage(TeamMemberSelectActivity.this, holder.avatar, R.drawable.ic_default_head, item.user.avatar);
            holder.nameView.setText(item.user.firstName);
            // The selected state drives the tick image and is set either way, because rows are
            // recycled.
            if (item.selected) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
            // A new listener is attached on each bind, so a recycled row acts on the item now at
            // its position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a ticked row unticks it. In single-select mode, ticking a row first
                    // clears every other row, so at most one stays ticked.
                    if (item.selected) {
                        item.selected = false;
                    } else {
                        if (!multiSelect) {
                            for (SelectableUser selectableUser : selectables) {
                                selectableUser.selected = false;
                            }
                        }
                        item.selected = true;
                    }
                    // Redraws all rows, since one tap can change the ticks on several rows.
                    adapter.notifyDataSetChanged();
                }
            });


            return convertView;
        }

        class SelectItemHolder {
            ImageView avatar;
            TextView nameView;
            ImageView checkBox;
        }
    }

    class SelectableUser {
        UserInfoBean user;
        boolean selected;
    }

}
