/*
 * Shows a panel with a digit keypad where the user types a team code of up to four digits and then
 * asks to join. appear(team, trip, teamType) shows the panel through the base class and then keeps
 * its arguments. A test team forces the type to 1. init() inflates the layout, sets the tag to 12
 * and wires the keys, delete, close, background tap and join button. Joining puts the code, trip
 * and type into AppConfig, starts JoinTeamActivity and closes the panel. The background dims after
 * the appear animation and turns transparent again when disappearing starts.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.team.JoinTeamActivity;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import config.AppConfig;

public class CreateTeamView extends BaseGameView {

    /**
     * The context given to the constructor. The join button uses it for the toast, the
     * EventDetailAty cast and starting the activity.
     */
    private final Context mContext;


    public CreateTeamView(Context context) {
        this(context, null);
    }

    public CreateTeamView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CreateTeamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    private RelativeLayout top;
    private TextView text0;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView text5;
    private TextView text6;
    private TextView text7;
    private TextView text8;
    private TextView text9;
    private ImageView delete;

    private TextView input_number;
    private TextView input_number_hint;
    private TextView close_btn;
    private Button btn_team_create;


    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();

        // Dims only after the appear animation, through the base end callback, so the panel slides
        // in over a transparent background.
        top.setBackgroundColor(getResources().getColor(R.color.black_70));
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();

        // The base disappear() calls this as soon as the exit starts, so the dim goes before the
        // slide-out ends.
        top.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private int mTeamType;
    private TeamInfoBean mTeam;
    private TripBean mTrip;

    public void appear(TeamInfoBean team, TripBean trip, int teamType) {
        // super.appear() may run init() and notify the listener before the fields below are set.
        // The fields are read only when join is tapped.
        super.appear();

        mTeam = team;
        mTrip = trip;
        mTeamType = teamType;

        // A test team forces team type 1, whatever the caller passed.
        if (mTeam != null && mTeam.isTest()) mTeamType = 1;
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_event_detail_create_team, this);

        // Set before the base appear() notifies the listener, so the first notification already
        // carries 12.
        GAME_VIEW_TAG = 12;

        top = this.findViewById(R.id.top);
        // Starts transparent until afterAppearAnimation() dims it.
        top.setBackgroundColor(getResources().getColor(R.color.transparent));
        text0 = this.findViewById(R.id.text0);
        text1 = this.findViewById(R.id.text1);
        text2 = this.findViewById(R.id.text2);
        text3 = this.findViewById(R.id.text3);
        text4 = this.findViewById(R.id.text4);
        text5 = this.findViewById(R.id.text5);
        text6 = this.findViewById(R.id.text6);
        text7 = this.findViewById(R.id.text7);
        text8 = this.findViewById(R.id.text8);
        text9 = this.findViewById(R.id.text9);

        delete = this.findViewById(R.id.delete_text);

        input_number = this.findViewById(R.id.input_number);
        input_number_hint = this.findViewById(R.id.input_number_hint);

        close_btn = this.findViewById(R.id.close_btn);
        btn_team_create = this.findViewById(R.id.btn_team_create);

        text0.setOnClickListener(textClickListener);
        text1.setOnClickListener(textClickListener);
        text2.setOnClickListener(textClickListener);
        text3.setOnClickListener(textClickListener);
        text4.setOnClickListener(textClickListener);
        text5.setOnClickListener(textClickListener);
        text6.setOnClickListener(textClickListener);
        text7.setOnClickListener(textClickListener);
        text8.setOnClickListener(textClickListener);
        text9.setOnClickListener(textClickListener);

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (input_number == null) {
                    return;
                }

                String beforeText = input_number.getText().toString();
                if (StringUtils.isEmpty(beforeText)) return;

                // Drops the last digit. Empty input returns earlier, so substring never gets a
                // negative end.
                String afterText = beforeText.substring(0, beforeText.length() - 1);

                input_number.setText(afterText);

                // The hint shows again once the last digit is deleted.
                if (StringUtils.isEmpty(afterText)) {
                    input_number_hint.setVisibility(VISIBLE);
                } else {
                    input_number_hint.setVisibility(GONE);
                }
            }
        });

        close_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disappear();
            }
        });

        btn_team_create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String teamCode = input_number.getText().toString();
                // An empty code shows a toast and leaves the panel open.
                if (StringUtils.isEmpty(teamCode)) {
                    ToastUtil.show(mContext.getString(R.string.join_hint));
                    return;
                }

                Intent intent = new Intent(getContext(), JoinTeamActivity.class);
                // The values go to JoinTeamActivity through the AppConfig singleton under these
                // keys, not as Intent extras.
                AppConfig.getInstance().put("bundle.team.desc", teamCode);
                AppConfig.getInstance().put("bundle.trip", mTrip);
                AppConfig.getInstance().put("bundle.team.type", mTeamType);

                // Inside EventDetailAty the activity starts with request code 4. Any other host
                // starts it without a result.
                if (getContext() instanceof EventDetailAty) {
                    ((EventDetailAty) mContext).startActivityForResult(intent, 4);

                } else {
                    mContext.startActivity(intent);
                }

                // The panel closes after the launch whichever branch ran.
                disappear();
            }
        });

        // A clickable root takes touches on the panel so they do not reach the views behind it.
        setClickable(true);
        // Tapping the dimmed area outside the keypad closes the panel.
        top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disappear();
            }
        });

        // Called last, so mIsInited is set only after the wiring above is done.
        super.init();
    }

    private OnClickListener textClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (input_number == null) {
                return;
            }

            String beforeText = input_number.getText().toString();
            // Input stops at four digits, and a leading "0" is refused. For example, "12" then key
            // 3 gives "123"; at "1234" more keys are ignored; with empty input, key 0 is ignored.
            if (beforeText.length() >= 4) return;
            if (view instanceof TextView) {
                String text = (String) ((TextView) view).getText();
                if (beforeText.length() == 0 && "0".equals(text)) return;

                String afterText = beforeText + text;
                input_number.setText(afterText);

                // After a digit is appended the text is not empty, so the hint is hidden.
                if (StringUtils.isEmpty(afterText)) {
                    input_number_hint.setVisibility(VISIBLE);
                } else {
                    input_number_hint.setVisibility(GONE);
                }
            }

        }
    };
}
