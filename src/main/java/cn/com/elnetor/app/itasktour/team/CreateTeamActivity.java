/*
 * Lets the user name a team for the current trip, either creating a new team or renaming the one
 * the trip already has. initView takes the trip from AppConfig's currentTrip, prefills the name,
 * caps it at 13 characters and wires the button to submitTeam. submitTeam picks update or create
 * by whether the trip already has a team. Both requests pass this activity as the callback, and
 * onSuccess and onError tell them apart by the url prefix. A successful create records the
 * returned team on the trip in AppConfig and in the database, then closes the screen.
 */
package cn.com.elnetor.app.itasktour.team;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import app.net.HttpRequestHelper;

public class CreateTeamActivity extends BaseActivity {

    private EditText nameInput;
    private Button createButton;
    /**
     * Trip whose team is created or renamed. It is taken from AppConfig's currentTrip in initView
     * and saved through DBManager after a success.
     */
    private TripBean trip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        initView();
    }

    private void initView() {
        BackTopTitleView backTopTitleView = (BackTopTitleView) findViewById(R.id.view_create_team_topbar);
        trip = AppConfig.getInstance().currentTrip;
        nameInput = (EditText) findViewById(R.id.et_input_team_name);
        createButton = (Button) findViewById(R.id.btn_team_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTeam();
            }
        });
        backTopTitleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                CreateTeamActivity.this.finish();
            }
        });
        // With an existing team, the field starts with that team's name, so the same screen works
        // as the rename form.
        if (trip.getMyTeam() != null) {
            nameInput.setText(trip.getMyTeam().getName());
        }

        nameInput.setSingleLine();
        //限制接收字符数目
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        //监听
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires when the text reaches the 13-character cap set by the LengthFilter above,
                // telling the user the limit is hit.
                if(s.length() == 13 ) {
                    ToastUtil.show(CreateTeamActivity.this.getString(R.string.already_most_letter));
                }
            }
        });
    }

    private void submitTeam() {
        // The name is trimmed first, so a name of only spaces counts as empty and is rejected: "
        // " becomes "" and the toast shows.
        String teamName = nameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(teamName) && !StringUtils.isInvalidText(teamName)) {
            if (trip.getMyTeam() != null) {
                updateTeam(teamName);
            } else {
                // A Boolean flag is stored under this key in AppConfig on the create path only,
                // not on rename.
                AppConfig.getInstance().putValue("bundle_create_team_from_event_detail", Boolean.TRUE);
                // The two empty strings and the zero are passed as they stand. The reply arrives
                // in onSuccess or onError under the create url.
                HttpRequestHelper.getInstance().createTeam(teamName, trip, "", "", 0, this);
            }
        } else {
            ToastUtil.show(getString(R.string.team_info_can_not_be_null));
        }
    }

    /**
     * Builds the update body from the trip's current team: its id, the new name and its unchanged
     * description.
     */
    private void updateTeam(String teamName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", trip.getMyTeamId());
            // With Android's org.json, putting null removes the key, so the body has no logoUrl
            // entry.
            jsonObject.put("logoUrl", null);
            jsonObject.put("name", teamName);
            jsonObject.put("description", trip.getMyTeam().getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestHelper.getInstance().updateTeam(trip, trip.getMyTeam(), jsonObject, this);
    }

    @Override
    public void onError(String error, String url, int errorCode) {
        super.onError(error, url, errorCode);
        // Errors from any other url are left to the base class alone.
        if (url.startsWith("api/mobile/teams/create")) {
            ToastUtil.show("创建战队失败");
        } else if (url.startsWith("api/mobile/teams/update")) {
            ToastUtil.show("修改战队资料失败");
        }
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        if (url.startsWith("api/mobile/teams/create")) {
            try {
                JSONObject object = new JSONObject(response);
                // optInt gives 0 when errorCode is absent, so a body without that field counts as
                // success.
                int error_code = object.optInt("errorCode");
                if (error_code == 0) {
                    // Both null checks must pass; otherwise nothing is saved and the screen stays
                    // open.
                    if (AppConfig.getInstance().currentTrip != null && trip != null) {
                        TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(response, TeamInfoBean.class);
                        // The new team is written to currentTrip's team list, team id and team,
                        // and its id is also set on trip. When trip is the same object as
                        // currentTrip, the id is set twice.
                        AppConfig.getInstance().currentTrip.getHasTeams().add(teamInfoBean);
                        AppConfig.getInstance().currentTrip.setMyTeamId(teamInfoBean.getId());
                        AppConfig.getInstance().currentTrip.setMyTeam(teamInfoBean);
                        trip.setMyTeamId(teamInfoBean.getId());
                        DBManager.getInsatance().saveTrip(trip);
                        CreateTeamActivity.this.finish();
                    }
                }
                // This chain runs after the success branch as well; code 0 is kept out of the
                // last branch, so no message dialog shows.
                if (error_code == -1) {
                    showAutoDismissDialog(object.optString("message", ""));
                } else if (error_code == -2) {
                    showAutoDismissDialog(object.optString("message", ""));
                } else if (error_code != 0) {
                    //普通消息提示
                    showAutoDismissDialog(object.optString("message", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/teams/update")) {
            // The update reply is parsed directly as the team, with no errorCode check. It
            // replaces the trip's team in AppConfig before the trip is saved and the screen
            // closes.
            TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(response, TeamInfoBean.class);
            AppConfig.getInstance().currentTrip.setMyTeam(teamInfoBean);
            AppConfig.getInstance().currentTrip.setMyTeamId(teamInfoBean.getId());
            DBManager.getInsatance().saveTrip(trip);
            CreateTeamActivity.this.finish();

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that no view consumed reaches the activity and hides the soft keyboard of the
        // focused view, but only when that view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (CreateTeamActivity.this.getCurrentFocus() != null) {
                if (CreateTeamActivity.this.getCurrentFocus().getWindowToken() != null) {
                    hideKeyBoard(CreateTeamActivity.this.getCurrentFocus().getWindowToken());
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
