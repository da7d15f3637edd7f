/*
 * Shows the cache-management layout under a title bar whose back control finishes the activity.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.os.Bundle;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

/*
 * 功   能：缓存管理页面
 */
public class CacheManageActivity extends BaseActivity {

    /**
     * Called last in onCreate, after the layout and title bar are set up; its body is empty, so
     * the screen does nothing beyond showing the layout.
     */
    private void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_manage);
        //初始化titleBar
        BackTopTitleView topBar = findViewById(R.id.view_setting_cache_topbar);
        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        initView();
    }
}
