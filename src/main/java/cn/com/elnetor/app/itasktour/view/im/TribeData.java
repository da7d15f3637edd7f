/*
 * Holds a chat tribe's context for a chat screen: either its team list or its member list, a
 * leader flag and a tribe string. It also supplies a text watcher that opens the mention picker
 * when the user types '@'. Setting teams clears the members and the reverse, so isBetweenTeams
 * tells which list is live.
 */
package cn.com.elnetor.app.itasktour.view.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.message.AtMessageActivity;
import cn.com.elnetor.app.itasktour.message.MessageActivity;

import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;

import java.util.List;

public class TribeData {

    private boolean amITeamLeader = false;
    private List<TeamInfoBean> teamsList;
    private List<UserInfoBean> memberList;
    private String tribeString;

    private Activity mActivity;

    public TribeData(Activity activity) {
        mActivity = activity;
    }

    public void setTeams(List<TeamInfoBean> teams) {
        this.teamsList = teams;
        if (memberList != null) {
            memberList = null;
        }
    }

    public List<TeamInfoBean> getTeams() {
        return teamsList;
    }

    public List<UserInfoBean> getUsers() {
        return memberList;
    }

    public void setTribeString(String tribeString) {
        this.tribeString = tribeString;
    }

    public boolean isBetweenTeams() {
        return teamsList != null;
    }

    public void setMembers(List<UserInfoBean> users) {
        this.memberList = users;
        if (teamsList != null) {
            teamsList = null;
        }
    }

    public boolean amITeamLeader() {
        return amITeamLeader;
    }

    public void setAmITeamLeader(boolean itTeamLeader) {
        this.amITeamLeader = itTeamLeader;
    }

    private CustomTextWatcher textWatcher;

    /**
     * Built once on first call and then reused, so every caller gets the same watcher instance.
     */
    public TextWatcher getTextWatcher() {
        if (textWatcher == null) {
            textWatcher = new CustomTextWatcher();
        }
        return textWatcher;
    }

    class CustomTextWatcher implements TextWatcher {

        /**
         * Text lengths captured before and after each edit; their difference separates a single
         * typed character from pastes, deletions or bulk replacements.
         */
        private int beforeStringLen = 0;
        private int afterStringLen = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeStringLen = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            afterStringLen = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a net growth of exactly one character that did not come from smiley input
            // counts; for example 'hi' to 'hi@' gives 3 - 2 = 1 and goes on, while pasting 'a@'
            // gives 2 and is ignored.
            if ((afterStringLen - beforeStringLen) == 1 &&
                    !ChattingReplayBar.causedBySmilyInput) {

                String s1 = s.toString();
                if (s1 == null || TextUtils.isEmpty(s1)) {
                    return;
                }

                if (s1.endsWith("@") && mActivity != null) {

                    // A MessageActivity host can veto the launch through canStartATActivity.
                    if (mActivity instanceof MessageActivity) {
                        MessageActivity messageActivity = (MessageActivity) mActivity;
                        if (!messageActivity.canStartATActivity()) {
                            return;
                        }
                    }

                    Intent intent = new Intent(mActivity, AtMessageActivity.class);
                    Bundle data = new Bundle();
                    data.putString("bundle_tribe_string", tribeString);
                    intent.putExtras(data);
                    // The tribe string travels under the key bundle_tribe_string, and the result
                    // comes back to the host's onActivityResult with request code 99.
                    mActivity.startActivityForResult(intent, 99);
                }
            }
        }
    }

}
