/*
 * Shows custom XToast popups over an Activity for game events, where each method picks a layout,
 * gravity, offsets, duration and text slots, calls show, and usually vibrates. Methods that need a
 * remote picture start a new Thread that calls loadImageFromNetWork, then post the build-and-show
 * work back with runOnUiThread. The picture passes between the two runnables through a one-element
 * Drawable array that both capture. Some methods play a sound through SoundManager before the
 * fetch, and some restyle the shown views through SkinResourceLoader when isSkin is 1. Text-only
 * methods build and show on the calling thread, so that thread must be the UI thread.
 */
package cn.com.elnetor.app.itasktour.view.xtoast;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import transform.GlideTransforms;

/**
 * Holds only static members and no per-instance state, so every method is called on the class and
 * takes the Activity that hosts the popup.
 */
public class XToastUtil {

    /**
     * Display time for the event toasts, in the same unit as the literal 2000 and 3000 passed to
     * setDuration below. It is static and not final, so a change here reaches every later call
     * that reads it.
     */
    private static int showDuration = 6000;
    /**
     * Shorter display time shared by the complete-task, plot and get-equip toasts.
     */
    private static int taskShowDuration = 2500;

    /**
     * Blocks while it downloads and decodes the whole stream, so callers run it on a worker
     * thread; Android throws NetworkOnMainThreadException for network use on the main thread.
     * Returns null when the download or decode fails, and logs the outcome instead of throwing.
     */
    private static Drawable loadImageFromNetWork(String imgPath) {
        Drawable drawable = null;
        // The try-with-resources closes the stream whether decoding succeeds or throws. A
        // malformed URL raises MalformedURLException, which is an IOException, so the same catch
        // handles it.
        try (InputStream in = new URL(imgPath).openStream()) {
            // The second argument is only a source name handed to the decoder; nothing is read
            // from or written to a file by that name.
            drawable = Drawable.createFromStream(in, "image.jpg");
        } catch (IOException e) {
            Log.d("test", e.getMessage());
        }
        // This check only picks a log message; the method returns the same value either way.
        if (drawable == null) {
            Log.d("test", "null drawable");
        } else {
            Log.d("test", "not null drawable");
        }
        return drawable;
    }

    /**
     * 逃犯添加
     */
    public static void showAddFigitiveToast(Activity activity, String logoUrl, String oid, String personName) {
        // Null, the literal text "null" and the empty string all count as "no logo". With a logo,
        // the toast appears later, after the download. Without one, it is built at once on the
        // calling thread and has no icon.
        if(logoUrl != null && !logoUrl.equals("null") && !logoUrl.equals("")){
            // Anonymous classes may only capture effectively final locals, so the fetched drawable
            // travels from the worker runnable to the UI runnable through this single array slot.
            Drawable[] drawable = new Drawable[1];
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the new thread started below, so the network read does not block the
                    // caller.
                    drawable[0] = loadImageFromNetWork(logoUrl);

                    // Views may only be created and touched on the UI thread, so the whole build,
                    // show and vibrate step is posted back to the Activity.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // When the download failed, drawable[0] is null and is handed to
                            // setImageDrawable unchanged.
                            XToast toast = new XToast(activity)
                                    .setDuration(showDuration)
                                    .setView(R.layout.atoast_add_trace_view_1)
                                    .setGravity(Gravity.TOP)
                                    .setXOffset(0)
                                    .setYOffset(200)
                                    .setAnimStyle(R.style.XToastAnimation)
                                    .setText(android.R.id.message, oid)
                                    .setText(android.R.id.text1, personName)
                                    .setImageDrawable(android.R.id.icon, drawable[0]);
                            toast.show();

                            // text1 is looked up after show, inside the toast's own layout. It
                            // gets the fugitive background shape, which is the only visual
                            // difference from showAddTrackerToast1.
                            View view = toast.findViewById(android.R.id.text1);
                            view.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

                            //获取手机震动服务
                            Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                            //震动1500ms
                            vb.vibrate(1500);
                        }
                    });
                }
            };
            // The thread is neither stored nor joined, so this method returns before the picture
            // arrives and before the toast appears.
            new Thread(runnable).start();
        }else{
            // Same toast as the remote branch, minus the icon. It is built synchronously, so this
            // path must be entered on the UI thread.
            XToast toast = new XToast(activity)
                    .setDuration(showDuration)
                    .setView(R.layout.atoast_add_trace_view_1)
                    .setGravity(Gravity.TOP)
                    .setXOffset(0)
                    .setYOffset(200)
                    .setAnimStyle(R.style.XToastAnimation)
                    .setText(android.R.id.message, oid)
                    .setText(android.R.id.text1, personName);
            toast.show();

            // Gives text1 the same background as the branch with a logo, so both paths look alike
            // apart from the icon.
            View view = toast.findViewById(android.R.id.text1);
            view.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

            //获取手机震动服务
            Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
            //震动1500ms
            vb.vibrate(1500);
        }

    }

    /**
     * Shows a single text in the message slot with its own layout, on the calling thread, then
     * vibrates for 1500. Vibrating needs the VIBRATE permission in the manifest.
     */
    public static void showAddTrackerToast(Activity activity, String content) {

        XToast toast = new XToast(activity)
                .setDuration(showDuration)
                .setView(R.layout.xtoast_add_trace_view)
                .setGravity(Gravity.TOP)
                .setXOffset(0)
                .setYOffset(200)
                .setAnimStyle(R.style.XToastAnimation)
                .setText(android.R.id.message, content);
        toast.show();

        //获取手机震动服务
        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
        //震动1500ms
        vb.vibrate(1500);

    }

    /**
     * Follows the same control flow, guard and layout as showAddFigitiveToast, including the
     * synchronous no-logo branch. The only change is the background drawable placed on text1.
     */
    public static void showAddTrackerToast1(Activity activity, String logoUrl, String oid, String personName) {
        if(logoUrl != null && !logoUrl.equals("null") && !logoUrl.equals("")){
            Drawable[] drawable = new Drawable[1];
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    drawable[0] = loadImageFromNetWork(logoUrl);

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            XToast toast = new XToast(activity)
                                    .setDuration(showDuration)
                                    .setView(R.layout.atoast_add_trace_view_1)
                                    .setGravity(Gravity.TOP)
                                    .setXOffset(0)
                                    .setYOffset(200)
                                    .setAnimStyle(R.style.XToastAnimation)
                                    .setText(android.R.id.message, oid)
                                    .setText(android.R.id.text1, personName)
                                    .setImageDrawable(android.R.id.icon, drawable[0]);
                            toast.show();

                            View view = toast.findViewById(android.R.id.text1);
                            // The tracker shape is the one thing that sets this toast apart from
                            // the fugitive variant.
                            view.setBackgroundResource(R.drawable.oid_tracker_bac_shape);

                            //获取手机震动服务
                            Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                            //震动1500ms
                            vb.vibrate(1500);
                        }
                    });
                }
            };
            new Thread(runnable).start();
        }else{
            XToast toast = new XToast(activity)
                    .setDuration(showDuration)
                    .setView(R.layout.atoast_add_trace_view_1)
                    .setGravity(Gravity.TOP)
                    .setXOffset(0)
                    .setYOffset(200)
                    .setAnimStyle(R.style.XToastAnimation)
                    .setText(android.R.id.message, oid)
                    .setText(android.R.id.text1, personName);
            toast.show();

            View view = toast.findViewById(android.R.id.text1);
            // Uses the same tracker background as the remote branch, so both paths stay
            // consistent.
            view.setBackgroundResource(R.drawable.oid_tracker_bac_shape);

            //获取手机震动服务
            Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
            //震动1500ms
            vb.vibrate(1500);
        }

    }

    /**
     * Plays sound effect 9 at once on the calling thread, before any download, so the sound can
     * come well ahead of the popup. Unlike the add methods, there is no guard on imgUrl; the fetch
     * always runs, and a failed one leaves the icon null.
     */
    public static void showFigutiveBreakRuleToast(Activity activity, String imgUrl, String personName, String figutive){
        //播放音效
        SoundManager.getInstance(activity).playSoundEffect(9);

        // Shared slot between the worker thread and the UI runnable, as in the add methods.
        Drawable[] drawable = new Drawable[1];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A blocking fetch on the worker thread. The UI post below waits until it finishes
                // or fails.
                drawable[0] = loadImageFromNetWork(imgUrl);
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        XToast toast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.xtoast_figutive_break_rule_view)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, personName)
                                .setText(android.R.id.text1, figutive)
                                .setImageDrawable(android.R.id.icon, drawable[0]);
                        // This variant leaves text1 with the layout's own background and adds no
                        // override.
                        toast.show();

                        //获取手机震动服务
                        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        //震动1500ms
                        vb.vibrate(1500);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Same sound, fetch and post sequence as showFigutiveBreakRuleToast, with a different layout.
     * It also sets the fugitive shape on text1 after show.
     */
    public static void showFigutiveCaughtToast(Activity activity, String imgUrl, String personName, String figutive){
        //播放音效
        SoundManager.getInstance(activity).playSoundEffect(9);

        Drawable[] drawable = new Drawable[1];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawable[0] = loadImageFromNetWork(imgUrl);
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        XToast toast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.xtoast_figutive_caught_view)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, personName)
                                .setText(android.R.id.text1, figutive)
                                .setImageDrawable(android.R.id.icon, drawable[0]);
                        toast.show();

                        View view = toast.findViewById(android.R.id.text1);
                        // The background change must follow show, because findViewById reads from
                        // the toast's shown view.
                        view.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

                        //获取手机震动服务
                        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        //震动1500ms
                        vb.vibrate(1500);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Same sequence as the break-rule toast with another layout, and text1 keeps its layout
     * background.
     */
    public static void showFigutiveEscapeToast(Activity activity, String imgUrl, String personName, String figutive){
        //播放音效
        SoundManager.getInstance(activity).playSoundEffect(9);

        Drawable[] drawable = new Drawable[1];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawable[0] = loadImageFromNetWork(imgUrl);
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        XToast toast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.xtoast_figutive_view)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, personName)
                                .setText(android.R.id.text1, figutive)
                                .setImageDrawable(android.R.id.icon, drawable[0]);
                        toast.show();

                        //获取手机震动服务
                        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        //震动1500ms
                        vb.vibrate(1500);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Same sequence as showFigutiveCaughtToast, including the text1 background, but inflates the
     * infect-caught layout.
     */
    public static void showInfectFugitiveCaughtToast(Activity activity, String imgUrl, String personName, String figutive){
        //播放音效
        SoundManager.getInstance(activity).playSoundEffect(9);

        Drawable[] drawable = new Drawable[1];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawable[0] = loadImageFromNetWork(imgUrl);
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        XToast toast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.xtoast_infect_figutive_caught_view)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, personName)
                                .setText(android.R.id.text1, figutive)
                                .setImageDrawable(android.R.id.icon, drawable[0]);
                        toast.show();

                        View view = toast.findViewById(android.R.id.text1);
                        view.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

                        //获取手机震动服务
                        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        //震动1500ms
                        vb.vibrate(1500);
                    }
                });
            }
        };
        new Thread(runnable).start();

    }

    /**
     * Builds synchronously with no image and no sound, so it must be called on the UI thread. It
     * still vibrates for 1500 like the event toasts.
     */
    public static void showTextToast(Activity activity, String content) {

        XToast toast = new XToast(activity)
                .setDuration(showDuration)
                .setView(R.layout.xtoast_text_view)
                .setGravity(Gravity.TOP)
                .setXOffset(0)
                .setYOffset(200)
                .setAnimStyle(R.style.XToastAnimation)
                .setText(android.R.id.message, content);
        toast.show();

        //获取手机震动服务
        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
        //震动1500ms
        vb.vibrate(1500);

    }


    /**
     * Centered, short-lived toast with no image, sound or vibration. Width is the smaller of 90%
     * of ScreenUtils.getScreenWidth() and XPopupUtils.dp2px(activity, 256.8f); for example, 1080 gives 972 after the int cast. It
     * is built on the calling thread, so call it from the UI thread.
     */
    public static void showNormalToast(Activity activity, String content) {

        // Both offsets are zero, so the popup sits exactly on the centre gravity. It uses the
        // traceTip animation instead of the event-toast animation.
        XToast toast = new XToast(activity)
                .setDuration(2000)
                .setView(R.layout.xtoast_normal_view)
                .setAnimStyle(R.style.traceTipAnimation)
                .setGravity(Gravity.CENTER)
                .setWidth(Math.min((int) (ScreenUtils.getScreenWidth() * 0.9),XPopupUtils.dp2px(activity, 256.8f)))
                .setXOffset(0)
                .setYOffset(0)
                .setText(android.R.id.message, content)
                .setOnToastListener(new OnToastListener() {
                    // Both callbacks are empty, so attaching this listener changes nothing about
                    // showing or dismissing.
                    @Override
                    public void onShow(XToast toast) {
                    }
                    @Override
                    public void onDismiss(XToast toast) {
                    }
                });
        toast.show();

    }

    /**
     * Bottom-aligned hint raised 400 from the bottom edge, shown for 2000. No X offset is set, so
     * XToast's default applies, and there is no sound or vibration.
     */
    public static void showTraceTextToast(Activity activity, String content) {

        XToast toast = new XToast(activity)
                .setDuration(2000)
                .setView(R.layout.xtoast_trace_text_view)
                .setAnimStyle(R.style.traceTipAnimation)
                .setGravity(Gravity.BOTTOM)
                .setYOffset(400)
                .setText(android.R.id.message, content);
        toast.show();

    }

    /**
     * Identical to showTraceTextToast except that it lasts 3000. The overload at the end of the
     * class lets the caller choose any duration.
     */
    public static void showTraceTextLongToast(Activity activity, String content) {

        XToast toast = new XToast(activity)
                .setDuration(3000)
                .setView(R.layout.xtoast_trace_text_view)
                .setAnimStyle(R.style.traceTipAnimation)
                .setGravity(Gravity.BOTTOM)
                .setYOffset(400)
                .setText(android.R.id.message, content);
        toast.show();

    }


    /**
     * Always downloads iconUrl on a worker thread, then shows the toast at the top with the user
     * name, description and score in message, text1 and text2. Width is the smaller of 90% of the
     * screen width and 342.4 dp; a 1440-wide screen gives 1296 from the first term. It ends with a
     * short 50 vibration.
     */
    public static void showNormalCompleteTaskToast(Activity activity, int isSkin, String iconUrl, String userName, String descText, String score){
        Drawable[] drawable = new Drawable[1];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawable[0] = loadImageFromNetWork(iconUrl);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        XToast toast = new XToast(activity)
                                .setDuration(taskShowDuration)
                                .setView(R.layout.xtoast_normal_complete_task_view)
                                .setGravity(Gravity.TOP)
                                .setWidth(Math.min((int) (ScreenUtils.getScreenWidth() * 0.9), XPopupUtils.dp2px(activity, 342.4f)))
                                .setXOffset(0)
                                .setYOffset(0)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, userName)
                                .setText(android.R.id.text1, descText)
                                .setText(android.R.id.text2, score);

                        toast.show();

                        // Only the exact value 1 applies the skin; any other value keeps the
                        // layout's built-in look.
                        if(isSkin == 1){
                            // This code already runs on the UI thread, where
                            // Activity.runOnUiThread runs the block immediately. The skin is
                            // therefore applied before the Glide load and the vibration below.
                            activity.runOnUiThread(() -> {

                                //获取需要设置样式的控件

                                LinearLayout toastBacView = (LinearLayout) toast.findViewById(android.R.id.background);//加载Toast背景

                                // The toast background comes from the toast section of the loaded
                                // skin config, whose getBacPath gives the image path.
                                SkinResourceLoader.setSkinBackground(toastBacView, SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getBacPath());

                                // icon1 is the score icon slot. It is separate from
                                // android.R.id.icon, which receives the downloaded picture further
                                // down.
                                ImageView iconView = (ImageView) toast.findViewById(android.R.id.icon1);
                                try {
                                    // LayoutParams take raw pixels, so the icon is 60 by 60 px
                                    // whatever the screen density. Any exception is only printed,
                                    // and skinning goes on.
                                    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(60, 60);
                                    iconView.setLayoutParams(para);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }


                                // Replaces the score icon with the skin's score image after its
                                // size is fixed.
                                SkinResourceLoader.setSkinImage(iconView, SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getScoreIconPath());

                                // The three text views are fetched by the same ids that setText
                                // filled above, so the skin restyles the texts already shown.
                                TextView userNameView = (TextView) toast.findViewById(android.R.id.message);
                                TextView descView = (TextView) toast.findViewById(android.R.id.text1);
                                TextView scoreView = (TextView) toast.findViewById(android.R.id.text2);


                                // The user name takes its own text type and colour from
                                // getUserNameText.
                                SkinResourceLoader.applySkinText(userNameView, SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getUserNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getUserNameText().getTextColor());
                                SkinResourceLoader.applySkinText(descView, SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getDescText().getTextType(), SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getDescText().getTextColor());
                                // The score view reuses the description style, so score and
                                // description always look the same under a skin.
                                SkinResourceLoader.applySkinText(scoreView, SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getDescText().getTextType(), SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getDescText().getTextColor());

                            });
                        }


                        // The downloaded drawable goes into the main icon slot through Glide with
                        // the shared icon options. This happens on both the skinned and unskinned
                        // paths.
                        ImageView imagView = (ImageView)toast.findViewById(android.R.id.icon);

                        Glide.with(activity)
                                .load(drawable[0])
                                .apply(GlideTransforms.iconOptions())
                                .into(imagView);

                        //获取手机震动服务
                        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        //震动50ms
                        vb.vibrate(50);
                    }
                });
            }
        };
        // The thread is not kept, so the caller gets control back at once and the toast appears
        // once the download ends.
        new Thread(runnable).start();
    }


    /**
     * Always downloads iconUrl, even when action is 1 and the picture goes unused. action 1 shows
     * a score icon. action 2 shows the downloaded picture, with actionType as the placeholder and
     * error resource. Any other action leaves the icon as the layout defines it.
     */
    public static void showPlotToast(Activity activity, int isSkin, int action, int actionType, String iconUrl, String descText){
        Drawable[] drawable = new Drawable[1];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawable[0] = loadImageFromNetWork(iconUrl);
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        // For example, if ScreenUtils.getScreenWidth() returns 1080, multiplying by 0.45 and truncating
                        // gives 486. When that is the smaller value, the toast is 486 wide and 243
                        // high, because the integer halving below drops any remainder.
                        int width = Math.min((int) (ScreenUtils.getScreenWidth() * 0.45), XPopupUtils.dp2px(activity, 342.4f));

                        // Only text2 is filled here. The icon and background are chosen in the
                        // block posted after show.
                        XToast toast = new XToast(activity)
                                .setDuration(taskShowDuration)
                                .setView(R.layout.plot_view)
                                .setGravity(Gravity.TOP)
                                .setWidth(width)
                                .setHeight(width/2)
                                .setXOffset(0)
                                .setYOffset(0)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.text2, descText)
                                ;

                        toast.show();

                        // Runs at once because this code is already on the UI thread, so the icon
                        // and background are set before the vibration.
                        activity.runOnUiThread(() -> {

                            //获取需要设置样式的控件

                            LinearLayout toastBacView = (LinearLayout) toast.findViewById(android.R.id.background);//加载Toast背景

                            // Here the icon is android.R.id.icon and gets FrameLayout params,
                            // unlike the LinearLayout params used in the complete-task toast. The
                            // size is again 60 by 60 raw pixels.
                            ImageView iconView = (ImageView) toast.findViewById(android.R.id.icon);
                            try {
                                FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(60, 60);
                                iconView.setLayoutParams(para);


                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                            // Only isSkin equal to 1 takes the skin path. Any other value uses the
                            // fixed background and the bundled score image.
                            if(isSkin == 1){

                                // The skinned background comes from the prop UI's deduct path, not
                                // from the toast background used by the other skinned toasts.
                                SkinResourceLoader.setSkinBackground(toastBacView, SkinResourceLoader.loadSkinConfig().getCommonUi().getPropUi().getGetPropUi().getDeductPropBacPath());

                                if(action == 1){

                                    SkinResourceLoader.setSkinImage(iconView, SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getScoreIconPath());

                                }else if(action == 2){

                                    // Glide's int overloads of placeholder and error take a
                                    // drawable resource id, so actionType must be one. It is shown
                                    // while the picture loads and again if loading fails,
                                    // including when the download returned null.
                                    Glide.with(activity)
                                            .load(drawable[0])
                                            .placeholder(actionType)
                                            .error(actionType)
                                            .into(iconView);

                                }

                                // The description is restyled only in the skin branch. The
                                // unskinned branch keeps the layout's text style.
                                TextView descView = (TextView) toast.findViewById(android.R.id.text2);

                                SkinResourceLoader.applySkinText(descView, SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getDescText().getTextType(), SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getDescText().getTextColor());

                            }else{

                                // Uses a fixed bundled background when no skin applies.
                                toastBacView.setBackgroundResource(R.drawable.dialog_trace_toast_bg);//加载Toast背景


                                if(action == 1){
                                    // Loads the bundled score image as a bitmap into the icon slot
                                    // for action 1.
                                    Glide.with(activity)
                                            .asBitmap()
                                            .load(R.drawable.score)
                                            .into(iconView);

                                }else if(action == 2){

                                    // Same placeholder and error handling as the skinned action-2
                                    // branch.
                                    Glide.with(activity)
                                            .load(drawable[0])
                                            .placeholder(actionType)
                                            .error(actionType)
                                            .into(iconView);

                                }

                            }

                        });

                        //获取手机震动服务
                        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        //震动50ms
                        vb.vibrate(50);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }


    /**
     * icon is a local resource id, and nothing is downloaded. The work still hops through a new
     * thread and back to the UI thread, so the toast appears after this method returns. Width
     * follows the same 90% or 342.4 dp rule as the complete-task toast.
     */
    public static void showNormalGetEquipToast(Activity activity, int isSkin, int icon, String descText){


        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        XToast toast = new XToast(activity)
                                .setDuration(taskShowDuration)
                                .setView(R.layout.xtoast_normal_notice_get_equip_view)
                                .setGravity(Gravity.TOP)
                                .setWidth(Math.min((int) (ScreenUtils.getScreenWidth() * 0.9), XPopupUtils.dp2px(activity, 342.4f)))
                                .setXOffset(0)
                                .setYOffset(0)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.text1, descText);

                        toast.show();

                        // Only isSkin equal to 1 restyles the background and description. The icon
                        // is loaded below either way.
                        if(isSkin == 1){
                            // Runs immediately because the caller is already on the UI thread.
                            activity.runOnUiThread(() -> {

                                //获取需要设置样式的控件

                                LinearLayout toastBacView = (LinearLayout) toast.findViewById(android.R.id.background);//加载Toast背景

                                // Shares the toast background path with the complete-task toast.
                                SkinResourceLoader.setSkinBackground(toastBacView, SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getBacPath());

                                TextView descView = (TextView) toast.findViewById(android.R.id.text1);

                                SkinResourceLoader.applySkinText(descView, SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getDescText().getTextType(), SkinResourceLoader.loadSkinConfig().getCommonUi().getToastUi().getDescText().getTextColor());

                            });
                        }


                        // Glide loads the int as a resource id into the icon slot, with no extra
                        // options.
                        ImageView imagView = (ImageView)toast.findViewById(android.R.id.icon);

                        Glide.with(activity)
                                .load(icon)
                                .into(imagView);

                        //获取手机震动服务
                        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        //震动50ms
                        vb.vibrate(50);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Same sound, fetch and post sequence as the fugitive toasts, with its own layout. The message
     * is personName followed by a fixed suffix string, and it vibrates for 1000 instead of 1500.
     */
    public static void traceMineTeamNotTraceOtherEvent(Activity activity, String imgUrl, String personName, String figutive){
        //播放音效
        SoundManager.getInstance(activity).playSoundEffect(9);

        Drawable[] drawable = new Drawable[1];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawable[0] = loadImageFromNetWork(imgUrl);
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        XToast toast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.tracemine_team_not_trace_other)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, personName + "踩到了地雷")
                                .setText(android.R.id.text1, figutive)
                                .setImageDrawable(android.R.id.icon, drawable[0]);
                        toast.show();

                        //获取手机震动服务
                        Vibrator vb = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        //震动1000ms
                        vb.vibrate(1000);
                    }
                });
            }
        };
        new Thread(runnable).start();

    }

    /**
     * Same bottom hint as the two showTraceText variants, with the duration supplied by the
     * caller. It is passed straight to setDuration in the same unit as the other durations.
     */
    public static void showTraceTextToast(Activity activity, String content, int duration) {

        XToast toast = new XToast(activity)
                .setDuration(duration)
                .setView(R.layout.xtoast_trace_text_view)
                .setAnimStyle(R.style.traceTipAnimation)
                .setGravity(Gravity.BOTTOM)
                .setYOffset(400)
                .setText(android.R.id.message, content);
        toast.show();

    }

}
