/*
 * Fragment for a team member's message page, showing team status text and an invite button that
 * opens the ShareUtil invite dialog. setData stores the trip and team and builds the ShareUtil.
 * onCreateView reads those same fields, so setData has to run before the view is created for the
 * status to be set. Without both values, onCreateView returns null and the fragment has no view.
 */
package cn.com.elnetor.app.itasktour.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.fragment.BaseFragment;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.ShareUtil;

public class TeamPlayerMessageFrag extends BaseFragment {

    private TeamInfoBean myTeam;
    private TripBean mTrip;
    private ShareUtil mShareUtil;
    private TextView team_info;
    private Button inviteButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_player;
    }

    public void setData(Activity activity, TripBean trip, TeamInfoBean team){
        myTeam = team;
        mTrip = trip;
        if (myTeam != null && mTrip != null) {
            // One ShareUtil is created on the first valid call and reused afterwards with the new
            // trip and team.
            if (mShareUtil == null) {
                mShareUtil = new ShareUtil(activity);
            }
            mShareUtil.setTripAndTeam(mTrip, myTeam);
        } else {
            Toast.makeText(activity, "数据出错，请退出后重新登录", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(infalter, container, savedInstanceState);

        View view = infalter.inflate(R.layout.fragment_message_player, container, false);

        inviteButton = (Button) view.findViewById(R.id.invite_btn);
        team_info= (TextView) view.findViewById(R.id.team_info);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until setData has received both values, so a tap before that does nothing.
                if(mShareUtil != null){
                    mShareUtil.showInviteDialog();
                }
            }
        });


        if(mTrip != null && myTeam != null){
            // A maximum of 1 means a one-person team: inviting is hidden and the single-person
            // text is shown.
            if(mTrip.getTeamMaxpeople() == 1){//单人组队
                inviteButton.setVisibility(View.GONE);
                team_info.setText(getContext().getResources().getString(R.string.single_persion_team));
            }
            else {
                // For larger teams, the button and text change only when the trip's own team has
                // exactly one member. Otherwise the layout's defaults stay as inflated.
                if(mTrip.getMyTeam() != null){
                    if(mTrip.getMyTeam().hasMembers.size() == 1){//多人组队,只有自己一人
                        inviteButton.setVisibility(View.VISIBLE);
                        team_info.setText(getContext().getResources().getString(R.string.no_other_member));
                    }
                }
            }
        }
        else{//数据出错了
            // Returning null from onCreateView leaves the fragment without a view.
            view = null;
        }

        return view;
    }


}
