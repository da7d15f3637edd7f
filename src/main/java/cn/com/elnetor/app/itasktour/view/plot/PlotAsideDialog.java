/*
 * Bottom-anchored dialog that pages through narrator lines, showing each line's avatar and name,
 * typing its text out character by character, and playing an optional voice clip. setAsideData
 * cuts each incoming AsideInfo into pages of at most four text lines. All pages cut from one entry
 * share an id, and canShowText renders one page. A tap on the dialog advances, a tap on the top
 * triangle steps back, and either tap first finishes any text that is still being typed. Running
 * past the last page dismisses the dialog, which drops the pages and releases the voice player.
 */
package cn.com.elnetor.app.itasktour.view.plot;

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
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.AudioPlayer;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class PlotAsideDialog extends Dialog {

    private ImageView aside_head;
    private ImageView aside_head_2;
    private TextView aside_name;
    private TextView aside_says;
    private ImageView next_icon;
    /**
     * Holds the pages built by parserAside. dismiss sets it to null, and parserAside recreates it,
     * so the dialog can be filled again after dismissal.
     */
    private List<AsideInfo> mAsideInfoList = new ArrayList<>();
    private int currentPage;

    private TextThread textThread;
    /**
     * Counter handed to each source entry as its page id. It is never reset, so ids stay distinct
     * across refills.
     */
    private int id = 0;
    /**
     * The page currently shown. Its id decides whether a newly shown page needs its voice clip
     * reloaded.
     */
    private AsideInfo info;
    private RelativeLayout triangle_top_rl;
    /**
     * The previously rendered page. Its avatar is compared with the next page's avatar to decide
     * whether the head images must change.
     */
    private AsideInfo lastInfo;
    private AudioPlayer voicePlayer;
    private final long myTripModelId;
    private int tripStyle;

    public PlotAsideDialog(Context context, long myTripModelId, int tripStyle) {
        super(context, R.style.CustomeDialog);
        this.myTripModelId = myTripModelId;
        this.tripStyle = tripStyle;
        // Views are built in the constructor, so setAsideData can be called before show().
        initViews();
    }

    /**
     * 计算指定画笔在指定宽度下最多四行能显示多少个文字
     */
    private int calcAsideShowTextNumberInOnePage(String content, TextPaint paint, int maxTextWidth) {
        if (content == null || "".equals(content)) {
            return 0;
        } else {
            // Lays the text out at the target width with line spacing multiplier 1 and no extra
            // spacing, which is how the text box is expected to wrap it.
            StaticLayout myStaticLayout = new StaticLayout(content, paint, maxTextWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            int lastLine = myStaticLayout.getLineCount() - 1;
            int characterNum;

            if (lastLine > 3) {
                characterNum = myStaticLayout.getLineEnd(3);
            } else {
                characterNum = myStaticLayout.getLineEnd(lastLine < 0 ? 0 : lastLine);
            }

            return characterNum;
        }
    }

    /**
     * 设置浮层提示内容
     */
    private boolean canShowText(int page) {
        // The back triangle is hidden on the first page, since there is nothing before it.
        if (page == 0) {
            triangle_top_rl.setVisibility(View.GONE);
        } else {
            triangle_top_rl.setVisibility(View.VISIBLE);
        }

        // Out-of-range pages return false, and both click handlers dismiss the dialog on false.
        if (page < 0) {
            return false;
        }
        if (page >= mAsideInfoList.size()) {
            return false;
        }
        currentPage = page;

        AsideInfo asideInfo = mAsideInfoList.get(page);
        if (asideInfo != null) {
            // The voice is reloaded only when the page belongs to a different source entry than
            // the page shown before. Continuation pages of the same entry keep the clip that is
            // already playing.
            if (info == null || info.getId() != asideInfo.getId()) {
                String voiceUrl = asideInfo.getVoiceUrl();
                if (voiceUrl != null && !"null".equals(voiceUrl) && !"".equals(voiceUrl)) {
                    // tripStyle 1, 2 and 3 take the caching proxy of the matching activity
                    // instance. For any other value, the raw voiceUrl is loaded unchanged.
                    if (tripStyle == 1) {
                        voiceUrl = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voiceUrl, null, -1));
                    } else if (tripStyle == 2) {
                        voiceUrl = TraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voiceUrl, null, -1));
                    } else if (tripStyle == 3) {
                        voiceUrl = GrabTraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voiceUrl, null, -1));
                    }
                    if (voicePlayer == null) {
                        voicePlayer = new AudioPlayer();
                    }
                    voicePlayer.load(getContext(), voiceUrl);
                } else {
                    // A page without a voice releases the player of the previous entry, so no
                    // older clip keeps playing.
                    if (voicePlayer != null) {
                        voicePlayer.release();
                        voicePlayer = null;
                    }
                }
            }
            info = asideInfo;

            // Signals the previous typing thread to stop before a new one starts. The flag is
            // volatile, so the worker sees the change.
            if (textThread != null) {
                textThread.running = false;
            }
            next_icon.clearAnimation();
            next_icon.setVisibility(View.GONE);

            // Same avatar, or a missing avatar on either side, after a previous page: only the
            // text changes, and the head images are left as they are.
            if (lastInfo != null && (lastInfo.getAvatar() == null ||
                    asideInfo.getAvatar() == null ||
                    lastInfo.getAvatar().equals(asideInfo.getAvatar()))) {
                textThread = new TextThread();
                textThread.mInfo = asideInfo;
                textThread.start();
                lastInfo = asideInfo;
            } else {
                // After a previous page the second head view takes over. On the very first page
                // the first head view is shown instead.
                if (lastInfo != null) {
                    aside_head.setVisibility(View.GONE);
                    aside_head_2.setVisibility(View.VISIBLE);
                } else {
                    aside_head.setVisibility(View.VISIBLE);
                }
                // Entries without an avatar show the bundled invalid_avatar drawable.
                if (TextUtils.isEmpty(asideInfo.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head, R.drawable.invalid_avatar);
                } else {
                    ImageLoader.loadRoundedImage(getContext(), myTripModelId, aside_head, CommonUtil.getImagePath(asideInfo.getAvatar(), null, -1), 0, 0, 0);
                }
                if (lastInfo != null) {
                    textThread = new TextThread();
                    textThread.mInfo = asideInfo;
                    textThread.start();
                    lastInfo = asideInfo;
                    if (TextUtils.isEmpty(asideInfo.getAvatar())) {
                        CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                    } else {
                        ImageLoader.loadRoundedImage(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(asideInfo.getAvatar(), null, -1), 0, 0, 0);
                    }
                } else {
                    if (TextUtils.isEmpty(asideInfo.getAvatar())) {
                        CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                    } else {
                        ImageLoader.loadRoundedImage(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(asideInfo.getAvatar(), null, -1), 0, 0, 0);
                    }
                    textThread = new TextThread();
                    textThread.mInfo = asideInfo;
                    textThread.start();
                    lastInfo = asideInfo;
                }
            }

            // The name label is hidden when the page has no name, rather than showing an empty
            // label.
            if (!TextUtils.isEmpty(asideInfo.getName())) {
                aside_name.setText(asideInfo.getName());
                aside_name.setVisibility(View.VISIBLE);
            } else {
                aside_name.setVisibility(View.GONE);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 初始化界面控件的显示数据
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_plot_aside, null);

        //将布局设置给Dialog
        setContentView(view);
        aside_head = view.findViewById(R.id.aside_head);
        aside_head_2 = view.findViewById(R.id.aside_head_2);
        aside_name = view.findViewById(R.id.aside_name);
        aside_says = view.findViewById(R.id.aside_says);
        next_icon = view.findViewById(R.id.next_icon);

        triangle_top_rl = findViewById(R.id.triangle_top_rl);
        findViewById(R.id.triangle_top_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While text is still typing, the first tap only completes the current page. The
                // same rule applies to the forward handler below.
                if (textThread.running) {
                    textThread.stopCurrentStep();
                } else if (currentPage > 0){
                    currentPage--;
                    int id = mAsideInfoList.get(currentPage).getId();
                    // 回到上一条提示的第一页
                    if (id != info.getId()) {
                        for (AsideInfo asideInfo: mAsideInfoList) {
                            if (asideInfo.getId() == id) {
                                currentPage = mAsideInfoList.indexOf(asideInfo);
                                break;
                            }
                        }
                    }
                    if (!canShowText(currentPage)) {
                        dismiss();
                    }
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textThread.running) {
                    textThread.stopCurrentStep();
                } else {
                    // Advancing past the last page makes canShowText return false, which closes
                    // the dialog.
                    currentPage++;
                    if (!canShowText(currentPage)) {
                        dismiss();
                    }
                }
            }
        });

        // Window width is 0.904 of ScreenUtils.getScreenWidth(), capped at 428dp. For example, 1080 gives 976; at
        // density 3 the cap is 1284, so the width stays 976. The text box height is 0.463 of that
        // width, about 451.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int maxValue = 428;
        int maxWidth = XPopupUtils.dp2px(getContext(), maxValue);
        Window window = getWindow();
        //通过Window对象拿到关于窗体的一些属性
        WindowManager.LayoutParams attributes = window.getAttributes();
        //设置在底部显示
        window.setGravity(Gravity.BOTTOM);
        //设置背景暗度
        attributes.dimAmount = 0.7f;
        attributes.width = Math.min(width, maxWidth);
        //重新设置当前的窗体属性
        window.setAttributes(attributes);

        // The text box uses the same capped width as the window. Its height is 0.463 of that
        // width.
        ViewSizeUtil.setSize(aside_says, Math.min(width, maxWidth), (int) ((Math.min(width, maxWidth)) * 0.463));

        ViewSizeUtil.setMargins("RelativeLayout", triangle_top_rl, 0, 8, 0, 0);

        // Skin images and text styles are applied only for tripStyle 1. Other styles keep the
        // layout's own look.
        if (tripStyle == 1) {
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();

            SkinResourceLoader.setSkinBackground(aside_says, skinBean.getCommonUi().getAsideUi().getTalkTextBacPath());
            SkinResourceLoader.setSkinBackground(aside_name, skinBean.getCommonUi().getAsideUi().getPersonTextBacPath());
            SkinResourceLoader.setSkinBackground(triangle_top_rl, skinBean.getCommonUi().getAsideUi().getUpIconPath());
            SkinResourceLoader.setSkinImage(next_icon, skinBean.getCommonUi().getAsideUi().getDownIconPath());

            SkinResourceLoader.applySkinText(aside_name, skinBean.getCommonUi().getAsideUi().getPersonText().getTextType(), skinBean.getCommonUi().getAsideUi().getPersonText().getTextColor());
            SkinResourceLoader.applySkinText(aside_says, skinBean.getCommonUi().getAsideUi().getTalkText().getTextType(), skinBean.getCommonUi().getAsideUi().getTalkText().getTextColor());
        }
    }

    /**
     * 处理任务提示内容，将同一页提示，要分在多页提示的任务解析出来
     */
    private void parserAside(AsideInfo asideInfo) {
        if (asideInfo == null) {
            return;
        }
        int boxWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        // cappedBy is how many pixels the 428dp cap trimmed off the box. Example: a screen 2000
        // wide at density 2 gives a box of 1808 and a cap of 856, so cappedBy is 952.
        int cappedBy = boxWidth - Math.min(boxWidth, XPopupUtils.dp2px(getContext(), 428));
        // The text width is the screen width minus 66dp of padding, minus any width the cap
        // removed. Example: with both utilities reporting 1080 at density 3, cappedBy is 0 and the
        // result is 1080 - 198 = 882.
        int maxTextWidth = (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 66.0F)) - cappedBy;
        String content = asideInfo.getContent();

        String subString;
        int characterNum;
        do {
            characterNum = calcAsideShowTextNumberInOnePage(content, aside_says.getPaint(), maxTextWidth);
            // A null content becomes "". With a count of 0 this yields one page with empty text,
            // and then the loop ends.
            if (content == null) {
                content = "";
            }
            subString = characterNum < content.length() ? content.substring(0, characterNum) : content;

            String voiceUrl = asideInfo.getVoiceUrl();
            String avatar = asideInfo.getAvatar();
            // Every page copies the entry's name, avatar and voice, so a voice spanning several
            // pages is not reloaded between them.
            AsideInfo aside = new AsideInfo(asideInfo.getName(), avatar, subString, voiceUrl);
            if (mAsideInfoList == null) {
                mAsideInfoList = new ArrayList<>();
            }
            // All pages cut from one entry get that entry's id. The back handler and the voice
            // logic depend on this grouping.
            aside.setId(id);
            mAsideInfoList.add(aside);

            // The rest after the four-line cut becomes the next round's content. The loop ends
            // once nothing is left.
            subString = content.substring(characterNum);
            content = subString;
        } while (subString.length() > 0);
    }

    /**
     * 任务浮层提示消失的操作
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mAsideInfoList != null) {
            mAsideInfoList.clear();
            mAsideInfoList = null;
        }
        // Resetting to 0 means the next setAsideData starts from the first page again.
        currentPage = 0;
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A finished clip is left alone. Otherwise losing focus pauses playback and regaining
        // focus resumes it.
        if (voicePlayer != null && !voicePlayer.isCompleted()) {
            if (!hasFocus && voicePlayer.isPlaying()) {
                voicePlayer.pause();
            } else if (hasFocus && !voicePlayer.isPlaying()) {
                voicePlayer.start();
            }
        }
    }

    /**
     * 加载任务提示内容
     * 设置浮层提示数据
     */
    public void setAsideData(List<AsideInfo> asideInfos) {
        if (asideInfos == null || asideInfos.isEmpty()) {
            return;
        }

        // Each entry is parsed with the current id before the counter moves on, so all of that
        // entry's pages share one id.
        for (AsideInfo asideInfo: asideInfos) {
            parserAside(asideInfo);
            id++;
        }
        // Shows currentPage, which is 0 for a new or dismissed dialog. A second call without
        // dismiss adds pages and re-renders the current page.
        canShowText(currentPage);
    }

    /**
     * Worker that reveals one more character every 35 ms and posts each step to the UI thread. It
     * stops as soon as running is cleared.
     */
    class TextThread extends Thread{
        AsideInfo mInfo;
        /**
         * Volatile because the UI thread clears it while the worker thread reads it.
         */
        volatile boolean running = true;

        @Override
        public void run() {
            if (mInfo == null) {
                return;
            }
            int i = 1;

            try {
                // The loop shows prefixes 1 to length-1. The full text is set by stopCurrentStep.
                // Example: "abc" posts "a" and "ab", and then stopCurrentStep shows "abc".
                while (i < mInfo.getContent().length() && running) {
                    String tempContent = mInfo.getContent().substring(0, i);
                    aside_says.post(new Runnable() {
                        @Override
                        public void run() {
                            aside_says.setText(tempContent);
                        }
                    });
                    Thread.sleep(35);
                    i++;
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // A natural finish still calls stopCurrentStep to show the full text and the next
            // icon. A thread stopped from outside skips this step.
            if (running) {
                stopCurrentStep();
            }
            running = false;
        }

        /**
         * Called from a tap on the UI thread or from the worker itself, so the view changes are
         * posted rather than applied directly.
         */
        void stopCurrentStep() {
            running = false;
            aside_says.post(new Runnable() {
                @Override
                public void run() {
                    aside_says.setText(mInfo.getContent());
                    next_icon.setVisibility(View.VISIBLE);
                    shake();
                }
            });
        }

        private void shake() {
            // 为ImageView设置摇晃动画
            Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim_updown);
            next_icon.startAnimation(shakeAnimation);
        }
    }
}
