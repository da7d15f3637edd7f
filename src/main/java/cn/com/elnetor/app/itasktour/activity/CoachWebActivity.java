/*
 * Shows a web page under a toolbar, filling in the hooks that BaseAgentWebActivity asks for. The
 * URL comes from the "url_key" intent extra. The web view is placed in the layout's container.
 * Each page title that arrives is shortened and shown in the toolbar's centre text view. Key
 * presses go to agentWeb first, so the web view can use them before the activity's default
 * handling runs.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.com.elnetor.app.itasktour.R;

import com.gyf.immersionbar.ImmersionBar;

public class CoachWebActivity extends BaseAgentWebActivity {

    /**
     * Assigned in onCreate and written by onReceivedTitle2 each time a page reports its title.
     */
    private TextView title_tv;

    @Override
    protected void onReceivedTitle2(WebView view, String title) {
        super.onReceivedTitle2(view, title);
        // 标题过长时截断为前10个字符
        String new_title = title;
        // Example: a 15-character title becomes its first 10 characters plus "...", 13 characters
        // in all; empty titles and titles of 10 or fewer characters are shown as they are.
        if (!TextUtils.isEmpty(title) && title.length() > 10) {
            new_title = title.substring(0, 10).concat("...");
        }
        title_tv.setText(new_title);
    }

    @Override
    protected @Nullable
    String getUrl() {
        // Returns null when the starter did not put a "url_key" extra, hence @Nullable.
        return getIntent().getStringExtra("url_key");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        LinearLayout linearLayout = findViewById(R.id.container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Clears the toolbar's own title so that only title_tv shows text.
        toolbar.setTitle("");
        title_tv = findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        // The action bar was just installed from the toolbar, but the getter is still nullable, so
        // the call is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);   //给左上角图标的左边加上一个返回的图标
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When agentWeb consumes the key it returns true and the activity's default handling,
        // which finishes the screen on back, is skipped.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected @NonNull
    ViewGroup createWebParent() {
        // The same container LinearLayout that onCreate looks up; the web view is added into it.
        return (ViewGroup) findViewById(R.id.container);
    }
}
