/*
 * Shows one-time onboarding hints over the game screen, one for each of six numbered types, and
 * records through SpManager which hints the user has already dismissed. init inflates the overlay,
 * reads the six seen flags and wires the click handlers. showHelp hides every hint and then
 * reveals the one for the requested type, unless its flag is already set. Tapping a hint's target,
 * or the clue layer for type 0, sets and saves that flag, reports the type to OnHelpListener and
 * hides the overlay. Tapping elsewhere on the overlay also dismisses and saves hints 1 to 5, but
 * without notifying the listener.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SpManager;

public class HelpView extends BaseGameView {
    /**
     * In-memory copies of the saved seen flags, one per hint type 0 to 5; each is loaded in init
     * and set to true, with its key saved, when that hint is dismissed.
     */
    private boolean clue, compass, compass_cancel, compass_task, enter_lt, has_new_equip;
    private ImageView help1, wave1, help2, wave2, help3, wave3, help4, wave4, help5, help6;
    private View wave5, wave6;
    private TextView help_clue_count;
    private RelativeLayout croot, help_clue_layer;
    private OnHelpListener listener;
    /**
     * Last type passed to showHelp; -1 means none yet, so the first request of any type proceeds,
     * and since it is not reset on dismissal, asking again for the same type returns early.
     */
    private int helpType = -1;

    /**
     * 0 : 线索
     * 1 : 指北针
     * 2 : 取消追踪
     * 3 : 某任务
     * 4 : 打开某任务
     * 5 : 点击装备
     */
    public void showHelp(int type, Object... args) {
        // Running init first loads the seen flags before they are tested below.
        if (!mIsInited) init();
        //如果都已经使用过了，则不显示
        if (clue && compass && compass_cancel && compass_task && enter_lt && has_new_equip)
            return;
        // The background is reset to transparent first; only the clue hint dims it to black_60.
        setBackgroundColor(getResources().getColor(R.color.transparent));
        if (helpType == type)
            return;
        // Every child of croot is stopped and hidden before the new hint is chosen, so at most one
        // hint is on screen.
        for (int i = 0; i < croot.getChildCount(); i++) {
            croot.getChildAt(i).clearAnimation();
            croot.getChildAt(i).setVisibility(GONE);
        }
        // The overlay is hidden here and each case calls appear() only when its hint is still
        // unseen, so a seen type leaves the view gone while helpType still records it.
        disappear();
        helpType = type;
        switch (type) {
            case 0://第一个按钮
                if (!clue) {
                    // Example: showHelp(0, 3) formats clue_info with 3; with no argument the text
                    // keeps its old value, and a non-Integer argument throws in the cast, is
                    // caught and likewise leaves it unchanged.
                    if (args.length > 0) {
                        try {
                            int count = (int) args[0];
                            help_clue_count.setText(getResources().getString(R.string.clue_info, count));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    help_clue_layer.setVisibility(VISIBLE);
                    setBackgroundColor(getResources().getColor(R.color.black_60));
                    AnimationHelper.showWithPulseHighlight(help1, wave1);
                    appear();
                }
                break;
            case 1://指北针
                if (!compass) {
                    AnimationHelper.showWithPulseHighlight(help2, wave2);
                    appear();
                }
                break;
            case 2://取消追踪
                if (!compass_cancel) {
                    AnimationHelper.showWithPulseHighlight(help3, wave3);
                    appear();
                }
                break;
            case 3:
                if (!compass_task) {
                    RelativeLayout.LayoutParams wave_param = (RelativeLayout.LayoutParams) wave4.getLayoutParams();
                    RelativeLayout.LayoutParams help_param = (RelativeLayout.LayoutParams) help4.getLayoutParams();
                    boolean small = false;
                    // Only a Boolean first argument counts, and anything else means false; true
                    // puts wave4 and help4 at end margins of 8 and 27 dp, false at 58 and 67 dp.
                    if (args.length > 0 && args[0] instanceof Boolean)
                        small = (boolean) args[0];
                    if (small) {
                        wave_param.setMarginEnd(DensityUtil.dpToPx(getContext(), 8.0F));
                        help_param.setMarginEnd(DensityUtil.dpToPx(getContext(), 27.0F));
                    } else {
                        wave_param.setMarginEnd(DensityUtil.dpToPx(getContext(), 58.0F));
                        help_param.setMarginEnd(DensityUtil.dpToPx(getContext(), 67.0F));
                    }
                    // wave4 is shown without animation; only help4 pulses, since no wave view is
                    // passed to showWithPulseHighlight.
                    wave4.setLayoutParams(wave_param);
                    wave4.setVisibility(VISIBLE);
                    help4.setLayoutParams(help_param);
                    AnimationHelper.showWithPulseHighlight(help4, null);
                    appear();
                }

                break;
            case 4:
                if (!enter_lt) {
                    wave5.setVisibility(VISIBLE);
                    AnimationHelper.showWithPulseHighlight(help5, null);
                    appear();
                }
                break;
            case 5:
                // The equipment hint is made visible directly, with no pulse.
                if (!has_new_equip) {
                    wave6.setVisibility(VISIBLE);
                    help6.setVisibility(VISIBLE);
                    appear();
                }
                break;
        }
    }

    /**
     * Appearing is an immediate visibility change with no animation.
     */
    @Override
    protected void appearAnimation() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides the whole overlay at once; the hint children keep their visibility until showHelp
     * resets them on the next call.
     */
    @Override
    public void disappear() {
        setVisibility(GONE);
    }

    public void setListener(OnHelpListener listener) {
        this.listener = listener;
    }

    @Override
    protected void init() {
        GAME_VIEW_TAG = 13;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_new_help, this);
        croot = (RelativeLayout) findViewById(R.id.croot);
        help1 = (ImageView) findViewById(R.id.help1);
        wave1 = (ImageView) findViewById(R.id.wave1);
        help2 = (ImageView) findViewById(R.id.help2);
        wave2 = (ImageView) findViewById(R.id.wave2);
        help3 = (ImageView) findViewById(R.id.help3);
        wave3 = (ImageView) findViewById(R.id.wave3);
        help4 = (ImageView) findViewById(R.id.help4);
        wave4 = (ImageView) findViewById(R.id.wave4);
        wave5 = findViewById(R.id.wave5);
        wave6 = findViewById(R.id.wave6);
        help5 = (ImageView) findViewById(R.id.help5);
        help6 = (ImageView) findViewById(R.id.help6);
        help_clue_layer = (RelativeLayout) findViewById(R.id.help_clue_layer);
        help_clue_count = (TextView) findViewById(R.id.help_clue_count);
        // Reading the flags here means a hint dismissed in an earlier session stays hidden after
        // restart.
        clue = SpManager.getInstance().getBoolean("USER_HELP_CLUE");
        compass = SpManager.getInstance().getBoolean("USER_HELP_COMPASS");
        compass_cancel = SpManager.getInstance().getBoolean("USER_HELP_COMPASS_CANCEL");
        compass_task = SpManager.getInstance().getBoolean("USER_HELP_TASK_COMPASS");
        enter_lt = SpManager.getInstance().getBoolean("USER_HELP_ENTER_LT");
        has_new_equip = SpManager.getInstance().getBoolean("USER_HELP_NEW_EQUIP");
        super.init();
        // helpType > 0 excludes the clue hint and the unset -1, so the clue hint can only be
        // dismissed through help_clue_layer; hints 1 to 5 are marked seen and saved here without
        // calling the listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helpType > 0) {
                    for (int i = 0; i < croot.getChildCount(); i++) {
                        croot.getChildAt(i).clearAnimation();
                        croot.getChildAt(i).setVisibility(GONE);
                    }
                    switch (helpType) {
                        case 1:
                            compass = true;
                            SpManager.getInstance().saveUserBoolean("USER_HELP_COMPASS", true);
                            break;
                        case 2:
                            compass_cancel = true;
                            SpManager.getInstance().saveUserBoolean("USER_HELP_COMPASS_CANCEL", true);
                            break;
                        case 3:
                            compass_task = true;
                            SpManager.getInstance().saveUserBoolean("USER_HELP_TASK_COMPASS", true);
                            break;
                        case 4:
                            enter_lt = true;
                            SpManager.getInstance().saveUserBoolean("USER_HELP_ENTER_LT", true);
                            break;
                        case 5:
                            has_new_equip = true;
                            SpManager.getInstance().saveUserBoolean("USER_HELP_NEW_EQUIP", true);
                            break;
                    }
                    disappear();
                }
            }
        });
        // Dismisses the clue hint by stopping and hiding its views and layer, saving the flag,
        // then notifying the listener with type 0.
        help_clue_layer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clue = true;
                wave1.clearAnimation();
                help1.clearAnimation();
                help1.setVisibility(GONE);
                wave1.setVisibility(GONE);
                help_clue_layer.setVisibility(GONE);
                SpManager.getInstance().saveUserBoolean("USER_HELP_CLUE", true);
                if (listener != null)
                    listener.onHelpClick(0);
                disappear();
            }
        });
        wave2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                compass = true;
                wave2.clearAnimation();
                help2.clearAnimation();
                help2.setVisibility(GONE);
                wave2.setVisibility(GONE);
                SpManager.getInstance().saveUserBoolean("USER_HELP_COMPASS", true);
                if (listener != null)
                    listener.onHelpClick(1);
                disappear();
            }
        });
        wave3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                compass_cancel = true;
                wave3.clearAnimation();
                help3.clearAnimation();
                help3.setVisibility(GONE);
                wave3.setVisibility(GONE);
                SpManager.getInstance().saveUserBoolean("USER_HELP_COMPASS_CANCEL", true);
                if (listener != null)
                    listener.onHelpClick(2);
                disappear();
            }
        });
        // For types 3 to 5 the wave was only made visible, never animated, so only the help image
        // needs clearAnimation.
        wave4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                compass_task = true;
                wave4.setVisibility(GONE);
                help4.clearAnimation();
                help4.setVisibility(GONE);
                SpManager.getInstance().saveUserBoolean("USER_HELP_TASK_COMPASS", true);
                if (listener != null)
                    listener.onHelpClick(3);
                disappear();
            }
        });
        wave5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enter_lt = true;
                wave5.setVisibility(GONE);
                help5.clearAnimation();
                help5.setVisibility(GONE);
                SpManager.getInstance().saveUserBoolean("USER_HELP_ENTER_LT", true);
                if (listener != null)
                    listener.onHelpClick(4);
                disappear();
            }
        });
        wave6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                has_new_equip = true;
                wave6.setVisibility(GONE);
                help6.clearAnimation();
                help6.setVisibility(GONE);
                SpManager.getInstance().saveUserBoolean("USER_HELP_NEW_EQUIP", true);
                if (listener != null)
                    listener.onHelpClick(5);
                disappear();
            }
        });
    }

    /**
     * None of the constructors call init; it runs on the first showHelp call.
     */
    public HelpView(Context context) {
        super(context);
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the type, 0 to 5, of a hint dismissed by tapping its own target.
     */
    public interface OnHelpListener {
        void onHelpClick(int type);
    }
}
