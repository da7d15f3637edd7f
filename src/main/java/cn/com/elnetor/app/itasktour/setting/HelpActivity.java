/*
 * Shows a list of help entries fetched from the server. `onCreate` binds an empty `mDatas` list to
 * a `CommonAdapter` on the `SmoothListView`, then requests the list through `HttpRequestHelper`
 * with this activity as callback. `onSuccess` turns the JSON array reply into `HelpBean` objects
 * with Gson, appends them to `mDatas` and tells the adapter to redraw.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.os.Bundle;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.listadapter.CommonAdapter;
import cn.com.elnetor.app.itasktour.view.listadapter.ViewHolder;
import cn.com.elnetor.app.itasktour.view.smoothlistview.SmoothListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the `SmoothListView` refresh and load-more callbacks; refresh repeats the same
 * request, and load-more does nothing.
 */
public class HelpActivity extends BaseActivity implements SmoothListView.ISmoothListViewListener {
    // 数据集合
    private List<HelpBean> mDatas;

    // 适配器
    private CommonAdapter<HelpBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        BackTopTitleView mTopbar = (BackTopTitleView) findViewById(R.id.view_setting_help_topbar);
        mTopbar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });
        SmoothListView lv = (SmoothListView) findViewById(R.id.lv_help_questions);

        // 初始化
        mDatas = new ArrayList<HelpBean>();

        //创建适配器
        adapter = new CommonAdapter<HelpBean>(this, R.layout.item_help, mDatas) {
            // Each row shows only the entry's `content` field, placed in the `tv_help_title` view;
            // `id` and `title` are parsed but not shown here.
            @Override
            protected void convert(ViewHolder viewHolder, HelpBean item, int position) {
                viewHolder.setText(R.id.tv_help_title, item.content);
            }
        };

        lv.setAdapter(adapter);
        // With load-more turned off, the single request from `getNetData` is the only source of
        // rows.
        lv.setLoadMoreEnable(false);
        getNetData();
    }

    /**
     * Gson fills these fields by matching the JSON keys `id`, `title` and `content`; a key missing
     * from an element leaves its field null.
     */
    class HelpBean {
        String id;
        String title;
        String content;

    }

    private void getNetData() {
        HttpRequestHelper.getInstance().getHelpList(this);
    }

    /**
     * The reply must be a top-level JSON array; otherwise `JSONException` is caught and the list
     * stays unchanged. Each element is turned back into a string for Gson, and the adapter is
     * notified once, after the whole loop.
     */
    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        try {
            JSONArray array = new JSONArray(response);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                HelpBean helpBean = TasktourApplication.getGson().fromJson(object.toString(), HelpBean.class);
                mDatas.add(helpBean);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        super.onError(errorMsg, url, actionId);
    }

    /**
     * `mDatas` is not cleared first, so the new reply's entries are added after the rows already
     * shown.
     */
    @Override
    public void onRefresh() {
        getNetData();
    }

    @Override
    public void onLoadMore() {

    }
}
