/*
 * Full-screen overlay that guides the user to one destination with a title, a description, the
 * straight-line distance, a rotating arrow and an action button. setDestinationInfo and
 * updateMyLocation store the two positions and call refresh. refresh rewrites the distance and
 * button text and, while the overlay is visible and not paused, pushes new parameters to the
 * shared CompassManager. The manager is started when the overlay is about to appear or the page
 * resumes, and stopped when it disappears or the page pauses; its two angle callbacks rotate the
 * arrow.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;

import compass.CompassManager;
import compass.CompassParams;

/**
 * 指南针浮层：目标的标题和说明、指向目标的箭头、到目标的距离，以及底部按钮和帮助按钮。
 * 定位点任务在目标的作业范围内时按钮为“开始任务”，否则为“导航”；其他目标的按钮为“返回任务”。
 * 显示期间（且页面未暂停）跟随手机朝向转动箭头。
 */
public class CompassView extends BaseGameView implements CompassManager.CompassAngleListener {

    public interface OnCompassViewClickListener {
        /**
         * @param destination 目标位置
         * @param canStart    已到达定位点，可以开始任务
         * @param canBack     返回任务页
         */
        void onGobuttonClick(LatLng destination, boolean canStart, boolean canBack);

        void onHelpClick();
    }

    protected final TextView titleView;
    protected final TextView descView;
    protected final TextView distanceView;
    protected final TextView goButton;
    private final ArrowView arrowView;
    private OnCompassViewClickListener clickListener;
    private String title = "";
    private LatLng destination;
    private LatLng myLocation;
    private boolean isLocationTask;
    /**
     * Radius in metres within which a location task may start; it is compared against distance().
     */
    private long workRange;
    /**
     * Set by onPause and cleared by onResume; while it is set, refresh and the appear hook leave
     * the compass manager alone.
     */
    private boolean paused;
    /**
     * Latest device heading from onMyAngleChange. The arrow angle is always the sum of this and
     * targetDegree, so each callback updates its own part and re-applies the sum.
     */
    private float dialDegree;
    private float targetDegree;

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the inherited tag to 3; TaskCompassView overwrites it with 7.
        GAME_VIEW_TAG = 3;
        // Starts hidden, so refresh does not push compass parameters until the overlay is shown.
        setVisibility(GONE);
        setBackgroundColor(0xE6000000);
        // Clickable, so touches on the dimmed backdrop are consumed and do not reach views beneath
        // it.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(16);
        box.setPadding(pad, pad, pad, pad);
        titleView = text(20);
        descView = text(14);
        arrowView = new ArrowView(context);
        distanceView = text(16);
        goButton = text(16);
        goButton.setGravity(Gravity.CENTER);
        goButton.setPadding(dp(24), dp(10), dp(24), dp(10));
        goButton.setBackgroundColor(Color.parseColor("#50E3C2"));
        goButton.setOnClickListener(v -> {
            if (clickListener != null) {
                // canBack is true for any non-location target, which matches the back label that
                // refresh sets on the button.
                boolean canStart = canStartLocation();
                clickListener.onGobuttonClick(destination, canStart, !isLocationTask);
            }
        });
        TextView help = text(16);
        help.setText("?");
        help.setPadding(pad, pad, pad, pad);
        help.setOnClickListener(v -> onHelpClicked());

        box.addView(titleView);
        box.addView(descView);
        // The arrow area is a fixed 200x200 dp square.
        box.addView(arrowView, new LinearLayout.LayoutParams(dp(200), dp(200)));
        box.addView(distanceView);
        LinearLayout.LayoutParams goParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        goParams.topMargin = dp(24);
        box.addView(goButton, goParams);

        LayoutParams boxParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        boxParams.addRule(CENTER_IN_PARENT);
        addView(box, boxParams);
        LayoutParams helpParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        helpParams.addRule(ALIGN_PARENT_TOP);
        helpParams.addRule(ALIGN_PARENT_RIGHT);
        addView(help, helpParams);
    }

    /**
     * Converts dp to pixels and truncates; e.g. 16 dp at density 2.75 is 44 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView text(int sp) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        return tv;
    }

    public void setOnCompassViewClickListener(OnCompassViewClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Hook that lets TaskCompassView route help taps to its own listener.
     */
    protected void onHelpClicked() {
        if (clickListener != null) {
            clickListener.onHelpClick();
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * @param title          目标标题
     * @param desc           目标说明
     * @param destination    目标位置
     * @param isLocationTask 目标是定位点（需到达后开始）
     * @param workRange      定位点的作业范围（米）
     */
    public void setDestinationInfo(String title, String desc, LatLng destination, boolean isLocationTask, long workRange) {
        // A null title is stored as empty, so getTitle and the compass params never carry null.
        this.title = title == null ? "" : title;
        this.destination = destination;
        this.isLocationTask = isLocationTask;
        this.workRange = workRange;
        titleView.setText(this.title);
        descView.setText(desc);
        descView.setVisibility(desc == null || desc.isEmpty() ? GONE : VISIBLE);
        // Recompute the distance and the button now, using whatever location is already known.
        refresh();
    }

    public void updateMyLocation(LatLng location) {
        this.myLocation = location;
        refresh();
    }

    /**
     * 我的位置在定位点的作业范围内
     */
    public boolean canStartLocation() {
        // A negative distance means a position is missing, so the task cannot start; e.g. with
        // workRange 50, a distance of 32.4 m allows a start and 50.1 m does not.
        return isLocationTask && distance() >= 0 && distance() <= workRange;
    }

    private float distance() {
        if (myLocation == null || destination == null) {
            return -1;
        }
        float[] result = new float[2];
        // result[0] receives the distance in metres; result[1] receives the initial bearing, which
        // is not used here.
        Location.distanceBetween(myLocation.latitude, myLocation.longitude, destination.latitude, destination.longitude, result);
        return result[0];
    }

    private void refresh() {
        float meters = distance();
        // -1 shows a locating message, 1000 m and above shows kilometres with one decimal, and
        // anything else shows whole metres; e.g. 1534 m shows 1.5公里 and 987.6 m shows 987米.
        distanceView.setText(meters < 0 ? "正在定位..." : meters >= 1000
                ? String.format("%.1f公里", meters / 1000f) : ((int) meters) + "米");
        if (!isLocationTask) {
            goButton.setText("返回任务");
        } else {
            goButton.setText(canStartLocation() ? "开始任务" : "导航");
        }
        // Params are pushed only in the states in which this view starts the manager: visible and
        // not paused.
        if (getVisibility() == VISIBLE && !paused) {
            CompassManager.getInstance().updateParams(params());
        }
    }

    /**
     * A new object is built on each call; reachDistance carries workRange, so the manager uses the
     * same radius as canStartLocation.
     */
    private CompassParams params() {
        CompassParams params = new CompassParams();
        params.myLocation = myLocation;
        params.targetLocation = destination;
        params.title = title;
        params.reachDistance = workRange;
        return params;
    }

    private void startCompass() {
        CompassManager manager = CompassManager.getInstance();
        // The listener is set first, then the params, then start, so the manager holds both before
        // it starts.
        manager.setOnCompassAngleChangeListener(this);
        manager.updateParams(params());
        manager.start();
    }

    private void stopCompass() {
        // Stops the manager before clearing the listener.
        CompassManager.getInstance().stop();
        CompassManager.getInstance().setOnCompassAngleChangeListener(null);
    }

    @Override
    protected void beforeAppearAnimation() {
        super.beforeAppearAnimation();
        // When the page is paused, starting is left to onResume.
        if (!paused) {
            startCompass();
        }
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
        stopCompass();
    }

    public void onResume() {
        paused = false;
        // A hidden overlay does not start the compass; beforeAppearAnimation starts it when the
        // overlay is shown.
        if (getVisibility() == VISIBLE) {
            startCompass();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Stops only when visible, mirroring the condition in onResume.
        if (getVisibility() == VISIBLE) {
            stopCompass();
        }
    }

    @Override
    public void onMyAngleChange(float degree) {
        dialDegree = degree;
        arrowView.setRotation(targetDegree + dialDegree);
    }

    @Override
    public void onTargeAngleChange(int distance, float targetDegree) {
        this.targetDegree = targetDegree;
        arrowView.setRotation(targetDegree + dialDegree);
    }

    @Override
    public void onCompassInfoError() {
        // 没有方向传感器时箭头按正北朝上指向目标
    }

    /**
     * 指向目标的箭头（朝上为目标方向），外面一圈表盘
     */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The dial radius is 90% of half the shorter side; e.g. a 550 px view gives r = 247.5
            // and a stroke width of 8.25 px.
            float r = Math.min(cx, cy) * 0.9f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 30f);
            paint.setColor(0x80FFFFFF);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#50E3C2"));
            path.reset();
            // The tip sits 0.8r above centre, so rotating the whole view turns it toward the
            // target.
            path.moveTo(cx, cy - r * 0.8f);
            path.lineTo(cx + r * 0.25f, cy + r * 0.3f);
            path.lineTo(cx, cy + r * 0.15f);
            path.lineTo(cx - r * 0.25f, cy + r * 0.3f);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
