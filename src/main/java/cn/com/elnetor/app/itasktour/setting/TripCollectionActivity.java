/*
 * Shows two collection entries, one for saved trip locations and one for saved trip points. A tap
 * opens the matching list screen when the user is logged in, or the login chooser otherwise. Both
 * rows are found by id and use this activity as their shared click listener.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.spotdetector.SpotTripListActivity;
import cn.com.elnetor.app.itasktour.spotdetector.TripPointListActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 行程页收藏Activity
 * */
public class TripCollectionActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout tripLocationLayout;
    private LinearLayout tripPointLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_collection);
        // Light status bar text is kept by passing false for dark font, and the navigation bar is
        // set to main_black.
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        BackTopTitleView topTitleView = (BackTopTitleView) findViewById(R.id.view_setting_about_topbar);
        // The back button simply finishes this activity.
        topTitleView.setLeftBackClickListener(this::finish);
        tripLocationLayout = findViewById(R.id.trip_location_collection);
        tripPointLayout = findViewById(R.id.trip_point_collection);
        initView();
    }

    private void initView() {
        // The rows are looked up again by id here rather than through the two fields.
        findViewById(R.id.trip_location_collection).setOnClickListener(this);
        findViewById(R.id.trip_point_collection).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Login is checked at click time, so logging in on the chooser and coming back takes
        // effect without recreating this screen.
        switch (v.getId()) {
            case R.id.trip_location_collection:
                if (CommonUtil.isLogin()) {
                    startActivity(new Intent(this, SpotTripListActivity.class));
                } else {
                    startActivity(new Intent(this, ChoseLoginActivity.class));
                }
                break;
            case R.id.trip_point_collection:
                if (CommonUtil.isLogin()) {
                    startActivity(new Intent(this, TripPointListActivity.class));
                } else {
                    startActivity(new Intent(this, ChoseLoginActivity.class));
                }
                break;
            // Any other id is ignored.
            default:
                break;
        }
    }

}
