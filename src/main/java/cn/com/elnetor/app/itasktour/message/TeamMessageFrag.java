/*
 * Fragment for the team message page that keeps the current trip and team and hands them to a
 * ShareUtil, which opens the invite dialog. setData needs both values non-null; otherwise it only
 * shows a toast. The view sets its invite button GONE but still attaches the listener.
 */
package cn.com.elnetor.app.itasktour.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.fragment.BaseFragment;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.ShareUtil;

public class TeamMessageFrag extends BaseFragment {
    private TeamInfoBean myTeam;
    private TripBean mTrip;
    private ShareUtil mShareUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_team;
    }

    public void setData(Activity activity, TripBean trip, TeamInfoBean team) {
        myTeam = team;
        mTrip = trip;
        if (myTeam != null && mTrip != null) {
            // One ShareUtil is kept across calls and only given the new trip and team.
            if (mShareUtil == null) {
                mShareUtil = new ShareUtil(activity);
            }
            mShareUtil.setTripAndTeam(mTrip, myTeam);
        } else {
            Toast.makeText(activity, "数据出错，请退出后重新登录", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(infalter, container, savedInstanceState);
        View view = infalter.inflate(R.layout.fragment_message_team, container, false);
        Button inviteButton = (Button) view.findViewById(R.id.invite_btn);
        inviteButton.setVisibility(View.GONE);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mShareUtil stays null until setData receives both values, so a tap before that
                // does nothing.
                if (mShareUtil != null) {
                    mShareUtil.showInviteDialog();
                }
            }
        });
        return view;
    }
}
