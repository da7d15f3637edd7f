/*
 * Full-screen backpack overlay for a team during a trip. setTeamAndTrip must be called before the
 * overlay is shown. Each time the overlay is about to appear, it requests the team's equipment,
 * and onSuccess rebuilds the list on the UI thread with available items first and used ones after.
 * A four-column grid shows each item's cover image and name, and a tap hands that cover image path
 * to the item listener.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;

/**
 * 队伍背包浮层：显示时从服务器取队伍的道具（可用的在前，已用的在后），排成每行 4 个的网格；
 * 点一个道具把它的图片交给 OnPackageItemClickListener。
 */
public class TeamPackageView extends BaseGameView implements ApiCallback {

    public interface OnPackageItemClickListener {
        void OnPackageItemClick(String imgPath);
    }

    /**
     * Backing list for the adapter; it is changed only inside the block posted by onSuccess, which
     * ends with notifyDataSetChanged.
     */
    private final List<EquipBean> items = new ArrayList<>();
    private final BaseAdapter adapter;
    private OnPackageItemClickListener itemClickListener;
    private TeamInfoBean team;
    private TripBean trip;

    public TeamPackageView(Context context) {
        this(context, null);
    }

    public TeamPackageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeamPackageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the inherited tag to 8 for this overlay.
        GAME_VIEW_TAG = 8;
        setVisibility(GONE);
        setBackgroundColor(0xE6000000);
        // Consumes touches on the backdrop, so views underneath do not receive them.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        box.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("背包");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        box.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        // Half of 16 dp between cells in both directions.
        grid.setVerticalSpacing(pad / 2);
        grid.setHorizontalSpacing(pad / 2);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as it is; only a new cell builds its icon as child 0
                // and its name as child 1, which the lines below rely on.
                LinearLayout cell = (LinearLayout) convertView;
                if (cell == null) {
                    cell = new LinearLayout(getContext());
                    cell.setOrientation(LinearLayout.VERTICAL);
                    cell.setGravity(Gravity.CENTER_HORIZONTAL);
                    ImageView icon = new ImageView(getContext());
                    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(icon, new LinearLayout.LayoutParams(dp(56), dp(56)));
                    TextView name = new TextView(getContext());
                    name.setTextColor(Color.WHITE);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    name.setSingleLine(true);
                    cell.addView(name);
                }
                EquipBean item = items.get(position);
                // Glide replaces any earlier load on the same ImageView, so a recycled cell does
                // not show a stale image.
                Glide.with(getContext()).load(item.getCoverImg()).into((ImageView) cell.getChildAt(0));
                ((TextView) cell.getChildAt(1)).setText(item.getName());
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (itemClickListener != null) {
                // Passes the cover image path, not the item, to the listener.
                itemClickListener.OnPackageItemClick(items.get(position).getCoverImg());
            }
        });
        box.addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutParams boxParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        boxParams.addRule(CENTER_IN_PARENT);
        addView(box, boxParams);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnPackageItemClickListener(OnPackageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTeamAndTrip(TeamInfoBean team, TripBean trip) {
        this.team = team;
        this.trip = trip;
    }

    @Override
    protected void beforeAppearAnimation() {
        super.beforeAppearAnimation();
        // Without both a team and a trip, no request is sent and the grid keeps its previous
        // items.
        if (team != null && trip != null) {
            HttpRequestHelper.getInstance().newTeamEquip(team, trip, this);
        }
    }

    @Override
    public void onSuccess(String response, String path, int actionId) {
        // post runs the update on this view's UI thread, where the grid reads the list.
        post(() -> {
            // Cleared first so a reload replaces the items instead of appending; invalid JSON
            // leaves the grid empty.
            items.clear();
            try {
                JSONObject json = new JSONObject(response);
                // The order of these two calls puts available equipment before used equipment.
                addAll(json.optJSONArray("teamAvailableUseEquip"));
                addAll(json.optJSONArray("teamAlreadyUseEquip"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        });
    }

    private void addAll(JSONArray array) {
        // A missing key makes optJSONArray return null, and nothing is added.
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Each element is serialised back to text and parsed into an EquipBean by the app's
            // shared Gson.
            items.add(TasktourApplication.getGson().fromJson(array.optJSONObject(i).toString(), EquipBean.class));
        }
    }
}
