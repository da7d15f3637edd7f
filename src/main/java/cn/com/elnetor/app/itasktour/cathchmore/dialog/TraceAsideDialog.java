/*
 * A bottom-anchored dialog that plays back a list of narration entries one page at a time, with
 * typed-out text, an avatar, a name line and optional voice audio. setAsideData splits each entry
 * into pages of at most four wrapped lines, and every page of one entry gets the same id.
 * canShowText then renders one page and starts a TextThread that reveals the text character by
 * character. A tap on the root finishes the typing or moves to the next page, and a tap on the top
 * triangle moves back. setAsideData must run before any tap, because both click handlers read
 * textThread. dismiss empties the page list and releases the audio.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.util.AudioPlayer;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TraceAsideDialog extends Dialog {

    private ImageView aside_head;
    private ImageView aside_head_2;
    private TextView aside_name;
    private TextView aside_says;
    private ImageView next_icon;
    private RelativeLayout triangle_top_rl;
    /**
     * Typing worker for the current page; the click handlers read its running flag to decide
     * between finishing the text and turning the page.
     */
    private TextThread textThread;
    private AudioPlayer voicePlayer;

    final private long myTripModelId;
    final private int tripStyle; // 2 TraceActivity，3 GrabTraceActivity

    /**
     * Index into mAsideInfoList of the page on screen; reset to 0 by dismiss.
     */
    private int currentPage;
    /**
     * Page currently shown; its id is compared with the next page's id to decide whether to reload
     * audio.
     */
    private AsideInfo info;
    /**
     * Previous page, used to compare avatars; null until the first page is shown and again after
     * dismiss.
     */
    private AsideInfo lastInfo;
    private List<AsideInfo> mAsideInfoList = new ArrayList<>();
    /**
     * Counter stamped onto every page of one source entry; it is never reset, so ids keep rising
     * across setAsideData calls.
     */
    private int id = 0;

    public TraceAsideDialog(Context context, int tripStyle, long tripModelId) {
        super(context, R.style.CustomeDialog);

        this.tripStyle = tripStyle;
        this.myTripModelId = tripModelId;

        setCancelable(true);
        initViews();
    }

    /**
     * Returns how many leading characters of s fit in four wrapped lines of the given width.
     * Example: text that wraps into 6 lines gives getLineEnd(3), the end of the fourth line; text
     * that wraps into 2 lines gives getLineEnd(1), the end of the text. Null or empty input gives
     * 0.
     */
    private int calcAsideShowTextNumberInOnePage(String s, TextPaint p, int desiredWidth) {
        int lineIndex, lineCount;
        StaticLayout sl;
        if (s == null || "".equals(s)) {
            return 0;
        }

        sl = new StaticLayout(s, p, desiredWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        lineIndex = sl.getLineCount() - 1;
        if (lineIndex > 3) {
            return sl.getLineEnd(3);
        } else {
            return sl.getLineEnd(lineIndex >= 0 ? lineIndex : 0);
        }
    }

    /**
     * Shows page currentPage and returns false when the index is outside the list or the page is
     * null, which makes both callers dismiss the dialog.
     */
    private boolean canShowText(int currentPage) {
        AsideInfo info;

        // The back triangle is hidden on the first page. It is set before the bounds check, so it
        // changes even when false is returned.
        if (currentPage == 0) {
            triangle_top_rl.setVisibility(View.GONE);
        } else {
            triangle_top_rl.setVisibility(View.VISIBLE);
        }

        if (currentPage < 0 || currentPage >= mAsideInfoList.size()) {
            return false;
        }

        this.currentPage = currentPage;
        info = mAsideInfoList.get(currentPage);
        if (info == null) {
            return false;
        }

        // 切换到另一条Aside数据时才处理语音
        if (this.info == null || this.info.getId() != info.getId()) {
            String vpath = info.getVoiceUrl();
            if (vpath != null && !"null".equals(vpath) && !"".equals(vpath)) {
                String url = vpath;
                // Styles 2 and 3 route the voice path through the matching activity's proxy; any
                // other style loads the raw path.
                if (tripStyle == 2) {
                    url = TraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(vpath, null, -1));
                } else if (tripStyle == 3) {
                    url = GrabTraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(vpath, null, -1));
                }
                if (voicePlayer == null) {
                    voicePlayer = new AudioPlayer();
                }
                voicePlayer.load(getContext(), url);
            } else {
                if (voicePlayer != null) {
                    voicePlayer.release();
                    voicePlayer = null;
                }
            }
        }
        this.info = info;

        // 结束闪烁的动画
        next_icon.clearAnimation();
        next_icon.setVisibility(View.GONE);

        // Same speaker, meaning both avatars are equal or either one is missing: only the text is
        // restarted and the avatar views stay as they are.
        if (lastInfo != null
                && (lastInfo.getAvatar() == null
                || info.getAvatar() == null
                || lastInfo.getAvatar().equals(info.getAvatar()))) {
            textThread = new TextThread();
            textThread.mInfo = info;
            textThread.start();
            lastInfo = info;
        } else {
            // 动画
            if (lastInfo != null) {
                aside_head.setVisibility(View.GONE);
                aside_head_2.setVisibility(View.VISIBLE);
            } else {
                aside_head.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(info.getAvatar())) {
                CommonUtil.showLocalImage(getContext(), aside_head,
						R.drawable.invalid_avatar);
            } else {
				ImageLoader.loadRoundedImage(getContext(), myTripModelId, aside_head,
						CommonUtil.getImagePath(info.getAvatar(), null, -1),
						0, 0, 0);
            }
            if (lastInfo != null) {
                textThread = new TextThread();
                textThread.mInfo = info;
                textThread.start();

                lastInfo = info;
                if (TextUtils.isEmpty(info.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2,
							R.drawable.invalid_avatar);
                } else {
					ImageLoader.loadRoundedImage(getContext(), myTripModelId, aside_head_2,
							CommonUtil.getImagePath(info.getAvatar(), null, -1),
							0, 0, 0);
                }
            } else { // lastInfo is null
                if (TextUtils.isEmpty(info.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2,
							R.drawable.invalid_avatar);
                } else {
					ImageLoader.loadRoundedImage(getContext(), myTripModelId, aside_head_2,
							CommonUtil.getImagePath(info.getAvatar(), null, -1),
							0, 0, 0);
                }
                textThread = new TextThread();
                textThread.mInfo = info;
                textThread.start();
                lastInfo = info;
            }
        }
        // An empty name hides the name line instead of leaving the previous speaker's name.
        if (!TextUtils.isEmpty(info.getName())) {
            aside_name.setText(info.getName());
            aside_name.setVisibility(View.VISIBLE);
        } else {
            aside_name.setVisibility(View.GONE);
        }
        return true;
    }

    private void initViews() {
        Window dialogWindow;
        WindowManager.LayoutParams lp;
        WindowManager wm;

        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_trace_aside, null);
        setContentView(root);

        aside_head = (ImageView) root.findViewById(R.id.aside_head);
        aside_head_2 = (ImageView) root.findViewById(R.id.aside_head_2);
        aside_name = (TextView) root.findViewById(R.id.aside_name);
        aside_says = (TextView) root.findViewById(R.id.aside_says);
        next_icon = (ImageView) root.findViewById(R.id.next_icon);
        // Looked up on the dialog after setContentView; this is the back control.
        triangle_top_rl = (RelativeLayout) findViewById(R.id.triangle_top_rl);

        findViewById(R.id.triangle_top_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textThread.running) {
                    textThread.stopCurrentStep();
                } else {
                    // Going back across an entry boundary jumps to that entry's first page.
                    // Example: ids [0,0,1,1,1] on index 2 gives index 1 with id 0, which differs
                    // from 1, so the page becomes index 0. From index 4 the step lands on index 3,
                    // which has the same id, so it stays there.
                    if (currentPage > 0) {
                        --currentPage;
                        int findId = mAsideInfoList.get(currentPage).getId();
                        if (findId != info.getId()) {
                            for (AsideInfo asideInfo : mAsideInfoList) {
                                if (asideInfo.getId() == findId) {
                                    currentPage = mAsideInfoList.indexOf(asideInfo);
                                    break;
                                }
                            }
                        }
                        boolean result = canShowText(currentPage);
                        if (!result) {
                            dismiss();
                        }
                    }
                }
            }
        });
        // 点击切换到下一页，没有下一页时消失
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textThread.running) {
                    textThread.stopCurrentStep();
                } else {
                    // Advances the index before the bounds check, so a tap on the last page
                    // dismisses the dialog.
                    boolean ret = canShowText(++currentPage);
                    if (!ret) {
                        TraceAsideDialog.this.dismiss();
                    }
                }
            }
        });

        dialogWindow = getWindow();
        lp = dialogWindow.getAttributes();
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setGravity(Gravity.BOTTOM);

        // The window is pinned to the bottom, full screen width, with the area behind it dimmed.
        lp.dimAmount = 0.7f; // 透明度
        lp.width = DensityUtil.getScreenWidth(); // 宽度
        dialogWindow.setAttributes(lp);
    }

    /**
     * 将对话解析成各个句子, 因为当对话太长的时候，一个页面显示不了，需要分页处理
     *
     * @param asideInfo
     */
    private void parserAside(AsideInfo asideInfo) {
        // Appends pages for one entry to mAsideInfoList, each copying the name, avatar and voice
        // and holding one four-line chunk of the content.
        int beginNum;
        int endNum;
        int desiredTextWidth;
        String text;
        String str;
        String audioPath;
        String iconPath;
        AsideInfo pageInfo;

        if (asideInfo == null) {
            return;
        }

        // Text width is the screen width minus 66dp of horizontal space. Each chunk is measured
        // with the paint of aside_says, so page breaks match what that view wraps.
        desiredTextWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 66.0f);
        text = asideInfo.getContent();

        do {
            endNum = calcAsideShowTextNumberInOnePage(text, aside_says.getPaint(), desiredTextWidth);
            beginNum = endNum;
            // Null or empty content yields endNum 0 and a single empty page, after which the loop
            // ends.
            if (text == null) {
                text = "";
            }
            str = endNum < text.length() ? text.substring(0, endNum) : text;
            audioPath = asideInfo.getVoiceUrl();
            iconPath = asideInfo.getAvatar();

            pageInfo = new AsideInfo(asideInfo.getName(), iconPath, str, audioPath);
            // dismiss sets the list to null, so it is recreated on the next setAsideData.
            if (mAsideInfoList == null) {
                mAsideInfoList = new ArrayList<>();
            }
            pageInfo.setId(id);
            mAsideInfoList.add(pageInfo);

            // The rest of the text starts where this page ended. Example: 10 lines of content give
            // pages of 4, 4 and 2 lines.
            endNum = beginNum; // calculate next page begin number
            text = text.substring(endNum);
        } while (text.length() > 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clears all pages and the shown state so a later setAsideData starts from page 0.
        if (this.mAsideInfoList != null) {
            this.mAsideInfoList.clear();
            this.mAsideInfoList = null;
        }
        this.currentPage = 0;
        this.info = null;
        this.lastInfo = null;
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel(), which for a Dialog also ends in dismiss, so the same cleanup
        // runs.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Pauses unfinished audio when the window loses focus and resumes it when focus returns;
        // finished audio is left alone.
        if (voicePlayer != null && !voicePlayer.isCompleted()) {
            if (!hasFocus && voicePlayer.isPlaying()) {
                voicePlayer.pause();
            } else if (hasFocus && !voicePlayer.isPlaying()) {
                voicePlayer.start();
            }
        }
    }

    public void setAsideData(List<AsideInfo> asideInfoList) {

        if (asideInfoList == null || asideInfoList.isEmpty()) {
            return;
        }

        // 分页 parserAside() 方法从原始content数据中生成具有分页效果的数据
        for (AsideInfo info : asideInfoList) {
            parserAside(info);
            ++id;
        }
        // Renders page 0 after construction or dismiss, which starts the first typing thread.
        canShowText(currentPage);
    }

    class TextThread extends Thread {
        AsideInfo mInfo;
        /**
         * Written from the UI thread by stopCurrentStep and read by the worker loop, so it is
         * volatile.
         */
        volatile boolean running = true;

        @Override
        public void run() {
            if (mInfo == null) {
                running = false;
                return;
            }
            try {
                // Posts growing prefixes, from 1 up to length minus 1, every 35 ms. The loop stops
                // early once running is cleared, and stopCurrentStep then shows the full text.
                for (int i = 1; i < mInfo.getContent().length() && running; ++i) {
                    final String text = mInfo.getContent().substring(0, i);
                    aside_says.post(new Runnable() {
                        @Override
                        public void run() {
                            aside_says.setText(text);
                        }
                    });
                    Thread.sleep(35);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs even after an early stop. Posts run in order, so this final full-text post
            // lands after any prefix the loop had already queued.
            stopCurrentStep();
            running = false;
        }

        /**
         * Clears running and, on the UI thread, shows the complete page text along with the
         * bouncing next-page icon.
         */
        void stopCurrentStep() {
            running = false;
            aside_says.post(new Runnable() {
                @Override
                public void run() {
                    aside_says.setText(mInfo.getContent());
                    // 显示闪烁的下一页按钮
                    next_icon.setVisibility(View.VISIBLE);
                    shake();
                }
            });
        }

        private void shake() {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim_updown);
            next_icon.startAnimation(shake);
        }
    }
}
