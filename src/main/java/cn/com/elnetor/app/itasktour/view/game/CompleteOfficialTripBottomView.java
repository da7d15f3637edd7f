/*
 * Overlay for a finished trip that draws caller-supplied map labels and a bottom results panel.
 * Callers add one label per marker screen point with addTitlePosition and must call clearTitles
 * before re-adding, because onDraw paints every stored label on each frame. setFinishData parses a
 * JSON result string for rank, score and visited count and writes one summary line. The up arrow
 * at the top of the panel forwards taps to the registered listener.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;

/**
 * 活动结束后地图上的成绩层：在各个成绩标记上方写出标记的标题；底部是队伍成绩（名次、得分、里程、景点数）
 * 和向上的箭头，点箭头打开完整的成绩页。
 */
public class CompleteOfficialTripBottomView extends FrameLayout {

    public interface OnUpArrowClickListener {
        void OnUpArrowClick();
    }

    /**
     * One label to draw: the marker's screen point, its text, and the icon height used to lift the
     * label above the icon.
     */
    private static class Title {
        final Point point;
        final String text;
        final int markerHeight;

        Title(Point point, String text, int markerHeight) {
            this.point = point;
            this.text = text;
            this.markerHeight = markerHeight;
        }
    }

    private final List<Title> titles = new ArrayList<>();
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titleBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView teamView;
    private final TextView scoreView;
    private OnUpArrowClickListener upArrowClickListener;

    public CompleteOfficialTripBottomView(Context context) {
        this(context, null);
    }

    public CompleteOfficialTripBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompleteOfficialTripBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default; this enables it so the labels are painted.
        setWillNotDraw(false);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Translucent black backdrop behind each label's text.
        titleBgPaint.setColor(0xB3000000);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(0xCC000000);
        int pad = dp(12);
        panel.setPadding(pad, pad, pad, pad);
        TextView upArrow = text(20);
        upArrow.setText("︿");
        upArrow.setOnClickListener(v -> {
            if (upArrowClickListener != null) {
                upArrowClickListener.OnUpArrowClick();
            }
        });
        teamView = text(16);
        scoreView = text(14);
        panel.addView(upArrow);
        panel.addView(teamView);
        panel.addView(scoreView);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView text(int sp) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setOnUpArrowClickListener(OnUpArrowClickListener listener) {
        this.upArrowClickListener = listener;
    }

    /**
     * 在地图标记上方写标题
     *
     * @param point        标记在屏幕上的位置
     * @param title        标题
     * @param markerHeight 标记图标的高度
     */
    public void addTitlePosition(Point point, String title, int markerHeight) {
        titles.add(new Title(point, title, markerHeight));
        invalidate();
    }

    /**
     * 清除已写的标题，重新定位前调用
     */
    public void clearTitles() {
        titles.clear();
        invalidate();
    }

    /**
     * @param distance 里程（米）
     * @param team     我的队伍
     * @param result   排名数据（rank、score、finish）
     */
    public void setFinishData(int distance, TeamInfoBean team, String result) {
        // These defaults are shown when the JSON is invalid or a key is missing.
        int rank = 0;
        int score = 0;
        int finish = 0;
        try {
            JSONObject json = new JSONObject(result);
            rank = json.optInt("rank", 0);
            score = json.optInt("score", 0);
            finish = json.optInt("finish");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        teamView.setText(team == null ? "" : team.getName());
        // Distance in metres is shown as kilometres with one decimal; e.g. 12345 m, rank 2, score
        // 80 and finish 5 give 第2名  80分  12.3公里  5景点.
        scoreView.setText(String.format("第%d名  %d分  %.1f公里  %d景点", rank, score, distance / 1000f, finish));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Font metrics are the same for every label, so they are read once.
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        float pad = dp(4);
        for (Title title : titles) {
            // Entries with null text are skipped and draw nothing.
            if (title.text == null) {
                continue;
            }
            float width = titlePaint.measureText(title.text);
            // The pill's bottom sits pad above the top of the icon, treating point.y as the icon's
            // base.
            float bottom = title.point.y - title.markerHeight - pad;
            // Pill height is one text line plus pad above and below; e.g. ascent -12, descent 3
            // and pad 4 give 23 px.
            float top = bottom - (fm.descent - fm.ascent) - pad * 2;
            canvas.drawRoundRect(title.point.x - width / 2 - pad, top, title.point.x + width / 2 + pad, bottom, pad, pad, titleBgPaint);
            // The baseline is placed so the descent ends pad above the pill bottom, which centres
            // the text vertically.
            canvas.drawText(title.text, title.point.x, bottom - pad - fm.descent, titlePaint);
        }
    }
}
