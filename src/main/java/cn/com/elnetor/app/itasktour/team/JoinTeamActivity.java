/*
 * Shows the members of a team found by its team identifier and lets the user join it, returning
 * the outcome to the caller. onCreate reads the identifier, trip and team type from AppConfig and
 * cancels when the identifier or trip is missing. Otherwise it requests the member list and wires
 * the cancel and confirm buttons. Both replies come back to onSuccess, which tells them apart by
 * url. The member list fills a three-column grid with the leader sorted first, and the join reply
 * sets the activity result. The joined team goes back to the caller through AppConfig under
 * "bundle.my.team", with that key name in the result intent.
 */
package cn.com.elnetor.app.itasktour.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.rvadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import app.net.HttpRequestHelper;

public class JoinTeamActivity extends BaseActivity {
    private String teamDesc;
    private TripBean trip;
    /**
     * Leader id from the member-list reply. The adapter's sort and the leader badge read it, so it
     * is set before the adapter is built.
     */
    private Long leaderId;
    private Long teamId;
    /**
     * Team type from AppConfig, 0 when none was stored. It is sent with both the member lookup and
     * the join request.
     */
    private int teamType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_team);
        //获取bundle里的战队标识
        teamDesc = (String) AppConfig.getInstance().getValue("bundle.team.desc");

        trip = (TripBean) AppConfig.getInstance().getValue("bundle.trip");
        Integer teamType1 = (Integer) AppConfig.getInstance().getValue("bundle.team.type");
        if(teamType1 == null) {
            teamType = 0;
        } else {
            teamType = teamType1;
        }
        // Without a team id or a trip there is nothing to look up, so the screen cancels before any
        // request or view setup.
        if (StringUtils.isEmpty(teamDesc) || trip == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        //根据标识获取队员列表
        HttpRequestHelper.getInstance().getUsersByDescription(teamDesc, trip, teamType, this);

        //显示战队标识
        TextView teamNumberView = (TextView) findViewById(R.id.team_number);
        teamNumberView.setText(teamDesc);
        //确认加入战队
        Button confirmBtn = (Button) findViewById(R.id.btn_confirm);

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last one are dropped, so a double tap sends one join
                // request.
                if (ClickUtils.isFastClick(v, 1000L)) {
                    return;
                }
                //加入战队
                HttpRequestHelper.getInstance().createTeamByDescription(teamDesc, trip.getId(), teamType, JoinTeamActivity.this);
            }
        });
    }

    @Override
    public void onError(String error, String url, int errorCode) {
        super.onError(error, url, errorCode);
        // The same toast is shown for any failed request, whether member lookup or join.
        ToastUtil.show("请求失败");
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        if (url.startsWith("api/mobile/teams/createTeamByTeamDescription")) {
            if (trip == null) {
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                // A missing errorCode defaults to 1, which is this request's success code, so a
                // body without it is treated as joined.
                int error_code = jsonObject.optInt("errorCode", 1);
                String message = jsonObject.optString("message", "");
                if (error_code == 1) {
                    //加入或创建战队成功
                    Intent result = new Intent();
                    TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(response, TeamInfoBean.class);
                    if(teamInfoBean != null) {
                        AppConfig.getInstance().putValue("bundle.my.team", teamInfoBean);
                        // The extra carries the AppConfig key, not the team itself; the caller
                        // reads the team from AppConfig. If the team can't be parsed, the result
                        // is still RESULT_OK but without this extra.
                        result.putExtra("data", "bundle.my.team");
                    }
                    setResult(RESULT_OK, result);
                    finish();
                } else if(error_code == 0) {
                    ToastUtil.show(message);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/teams/usersByDescription")) {
            List<UserInfoBean> userInfoBeanList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both ids default to 0 when absent. A leaderId of 0 makes every member show the
                // leader badge in onBindViewHolder.
                leaderId = jsonObject.optLong("leaderId", 0L);
                teamId = jsonObject.optLong("teamId", 0L);
                JSONArray jsonArray = jsonObject.optJSONArray("users");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject userJson = jsonArray.getJSONObject(i);
                        UserInfoBean userInfoBean = TasktourApplication.getGson().fromJson(userJson.toString(), UserInfoBean.class);
                        if (userInfoBean != null) {
                            userInfoBeanList.add(userInfoBean);
                        }
                    }
                }
            } catch (JSONException e) {
                // Users parsed before a JSONException stay in the list, because the grid below is
                // built after the catch. For example, a bad third entry leaves two members shown.
                e.printStackTrace();
            }
            // Three members per row.
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            RecyclerView memberList = (RecyclerView) findViewById(R.id.member_list);
            memberList.setLayoutManager(manager);
            MemberAdapter adapter = new MemberAdapter(userInfoBeanList);
            memberList.setAdapter(adapter);
        }
    }

    /**
     * Adapter over a copy of the parsed members, sorted so the leader comes first, and bound to
     * the item_event_my_team cell.
     */
    class MemberAdapter extends RecyclerView.Adapter<SuperViewHolder> {

        private List<UserInfoBean> members;

        public MemberAdapter(List<UserInfoBean> members) {
            this.members = new ArrayList<>();
            this.members.addAll(members);
            if (this.members != null) {
                // Nulls sort first, then the member whose id equals leaderId goes ahead of the
                // others. Every other pair compares equal, so the stable Collections.sort keeps
                // their reply order.
                Collections.sort(this.members, new Comparator<UserInfoBean>() {
                    @Override
                    public int compare(UserInfoBean o1, UserInfoBean o2) {
                        if (o1 == null && o2 == null) {
                            return 0;
                        }
                        if (o1 == null) {
                            return -1;
                        } else if (o2 == null) {
                            return 1;
                        } else {
                            if (o1.id.equals(leaderId)) {
                                return -1;
                            } else if (o2.id.equals(leaderId)) {
                                return 1;
                            } else {
                                return 0;
                            }


                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public void onBindViewHolder(SuperViewHolder holder, int position) {
            UserInfoBean itemViewType = members.get(position);
            TextView userName = (TextView) holder.getView(R.id.tv_player_name);
            ImageView userAvatar = (ImageView) holder.getView(R.id.iv_avatar);
            ImageView leader = (ImageView) holder.getView(R.id.iv_icon_leader);
            userName.setText(itemViewType.getFirstName());
            // The badge shows for the matching member, and for every member when no leader id is
            // known (null or 0).
            if (leaderId == null || leaderId == 0 || leaderId.equals(itemViewType.getId())) {
                leader.setVisibility(View.VISIBLE);
            } else {
                leader.setVisibility(View.GONE);
            }
            CommonUtil.showCircleNetImage(JoinTeamActivity.this, userAvatar, R.drawable.ic_default_head, itemViewType.getAvatar());
        }

        @Override
        public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_my_team, parent, false);
            return new SuperViewHolder(view);
        }
    }
}
