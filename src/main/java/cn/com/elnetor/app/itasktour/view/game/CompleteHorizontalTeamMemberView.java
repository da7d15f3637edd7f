/*
 * Binds one team summary row: the team name, its description or a default text, up to five round
 * avatars and a "more" count. setDataList first chooses the single-person or many-person header
 * from the trip's team settings, then fills avatars from team.hasMembers. For the user's own team
 * it removes the current user from that list, which changes the team object itself, and fills
 * avatars from the second slot onward. The views are looked up once in the constructor, and every
 * later bind reuses them.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CompleteHorizontalTeamMemberView extends RelativeLayout {
    /**
     * The five avatar ImageViews in layout order 0 to 4. The slot list used by setDataList is
     * either this list or a subList view of it.
     */
    private List<ImageView> headers;
    private RelativeLayout manyPersonHeaderRl;
    private RelativeLayout singlePersonHeaderRl;
    private TextView tv_team_logo;
    private ImageView user_avatar;
    private TextView user_name;
    private TextView team_member_more;
    private TextView team_member_my;
    private TextView tv_team_name;
    private Context mContext;

    public CompleteHorizontalTeamMemberView(Context context) {
        this(context, null);
    }

    public CompleteHorizontalTeamMemberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompleteHorizontalTeamMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflating in the constructor means every field is set before setDataList can be called.
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.recycleview_horizontal_finish_trip, this, true);
        singlePersonHeaderRl = findViewById(R.id.singlePersonHeaderRl);
        manyPersonHeaderRl = findViewById(R.id.manyPersonHeaderRl);
        user_avatar = findViewById(R.id.user_avatar);
        user_name = findViewById(R.id.user_name);
        tv_team_name = findViewById(R.id.tv_team_name);
        tv_team_logo = findViewById(R.id.tv_team_logo);
        team_member_my = findViewById(R.id.team_member_my);
        ImageView header0 = findViewById(R.id.team_member_0);
        ImageView header1 = findViewById(R.id.team_member_1);
        ImageView header2 = findViewById(R.id.team_member_2);
        ImageView header3 = findViewById(R.id.team_member_3);
        ImageView header4 = findViewById(R.id.team_member_4);
        team_member_more = findViewById(R.id.team_member_more);
        headers = new ArrayList<ImageView>();
        headers.add(header0);
        headers.add(header1);
        headers.add(header2);
        headers.add(header3);
        headers.add(header4);
    }

    private TeamInfoBean mTeam;

    public void setDataList(TripBean mTrip, TeamInfoBean team) {
        // A null team returns before anything changes, so the previous bind stays on screen.
        if (team == null) return;
        // When mTrip is null, the header visibilities keep whatever the last bind set.
        if (null != mTrip) {
            // Team mode 1 shows the many-person header with the description. Otherwise a limit of
            // exactly one person shows the single header with the current user's avatar and first
            // name. Any other case shows the many-person header without the description.
            if (mTrip.getTeamset() == 1) {
                singlePersonHeaderRl.setVisibility(View.GONE);
                manyPersonHeaderRl.setVisibility(View.VISIBLE);
                tv_team_logo.setVisibility(View.VISIBLE);
            } else {
                if (mTrip.getLimitTeampeople()) {
                    if (mTrip.getTeamMaxpeople() == 1) {
                        singlePersonHeaderRl.setVisibility(View.VISIBLE);
                        manyPersonHeaderRl.setVisibility(View.GONE);
                        CommonUtil.showCircleNetImage(mContext, user_avatar, R.drawable.ic_default_head, UserInfoBean.getMyInfo().getAvatar());
                        user_name.setText(UserInfoBean.getMyInfo().getFirstName());
                    } else {
                        singlePersonHeaderRl.setVisibility(View.GONE);
                        manyPersonHeaderRl.setVisibility(View.VISIBLE);
                        tv_team_logo.setVisibility(View.GONE);
                    }
                } else {
                    singlePersonHeaderRl.setVisibility(View.GONE);
                    manyPersonHeaderRl.setVisibility(View.VISIBLE);
                    tv_team_logo.setVisibility(View.GONE);
                }
            }

        }
        mTeam = team;
        tv_team_name.setText(team.getName());

        // An empty description falls back to a string resource.
        if (StringUtils.isEmpty(team.getDescription())) {
            tv_team_logo.setText(R.string.team_invite_dialog_msg2);

        } else {
            tv_team_logo.setText(team.getDescription());
        }

        // Hiding every slot first stops avatars from an earlier, larger team staying visible.
        for (ImageView iv : headers) {
            iv.setVisibility(GONE);
        }

        int showSize = 5;

        // For the user's own team only four slots are counted, because slot 0 is skipped.
        if (team.isMyTeam()) {
            showSize = 4;
        }

        List<UserInfoBean> members = team.hasMembers;
        List<ImageView> slots = headers;
        // The own-team path needs a non-empty member list. If the list is empty or missing, slots
        // stays the full list and team_member_my is hidden.
        if (members != null && members.size() > 0 && team.isMyTeam()) {
            team_member_my.setVisibility(View.VISIBLE);
            try {
                // This edits team.hasMembers in place. Removing the user depends on how
                // UserInfoBean decides equality. For the user's own team the first avatar slot
                // is skipped for this bind only. The catch is kept as a guard.
                members.remove(UserInfoBean.getMyInfo());
                // Slots 1 to 4, a view backed by headers.
                slots = headers.subList(1, headers.size());

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        } else {
            team_member_my.setVisibility(View.GONE);
        }

        if (members != null && members.size() > 0) {
            try {
                for (int i = 0; i < members.size(); i++) {

                    // 成员多于可显示个数时，最后一格留给剩余人数提示
                    if (i == showSize - 1 && members.size() > showSize) break;

                    UserInfoBean member = members.get(i);
                    // When there are no more members than showSize, i stays below the slot count
                    // (5 or 4), so get() stays in range.
                    ImageView iv = slots.get(i);

                    iv.setVisibility(VISIBLE);
                    CommonUtil.showCircleNetImage(getContext(), iv, R.drawable.ic_default_head, member.getAvatar());
                }

                if (members.size() > showSize) {
                    team_member_more.setVisibility(View.VISIBLE);
                    // The count adds one back because the last slot shows this text instead of an
                    // avatar. Seven members with showSize 5 gives 7 - 5 + 1 = 3.
                    team_member_more.setText((members.size() - showSize + 1) + getContext().getResources().getString(R.string.have_move));
                } else {
                    team_member_more.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // With no members, no slot is shown and the count is hidden.
            team_member_more.setVisibility(View.GONE);
        }

    }

    private ImgClickListener mListener;

    /**
     * Only stores the listener; nothing in this class calls it.
     */
    public void setImgClickListener(ImgClickListener listener) {
        mListener = listener;
    }

    public interface ImgClickListener {
        void OnImgClicked();
    }
}
