/*
 * Decides whether the one-time theme intro for a trip, team, check-in type and user should open,
 * and opens ThemeShowActivity with its data. Each once-method skips early when the chosen media
 * URL is empty, and the plain one also skips when the trip is finished. Otherwise it reads a shown
 * flag from the SPUtils "THEME_VIDEO_PIC" store, opens the intro if the flag is unset, and then
 * sets the flag. Both openers write the cover config and a trace flag to the MMKV "themeShow"
 * store and put the trip and team into AppConfig before starting the activity. They also pass
 * everything as intent extras and apply a fade transition.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.content.Intent;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.ThemeShowActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.mmkv.MMKV;

import config.AppConfig;

public class ThemeLauncher {

    /**
     * Returns true when nothing was opened, because the trip is finished, the media URL for the
     * theme type is empty, or the intro was already shown. Returns false when the intro was opened
     * just now, or when an exception was logged before the flag was read.
     */
    public static boolean showThemeOnce(Activity activity,
                                        TripBean tripData,
                                        TeamInfoBean teamData,
                                        int mCreatedType,
                                        String from,
                                        int themeType,
                                        String themeVideoChoseUrl,
                                        String themeImageChoseUrl,
                                        String backgroundMusicUrl,
                                        boolean isMatchShow) {
        boolean isShow = false;
        try {
            if (tripData.getFinish()) {
                return true;
            }
            // themeType 1 checks the video URL and 0 checks the image URL; other values skip both
            // checks. A null reference does not match here, because "null".equals(null) is false.
            if (themeType == 1) {
                if ("null".equals(themeVideoChoseUrl) || "".equals(themeVideoChoseUrl)) {
                    return true;
                }
            } else if (themeType == 0) {
                if ("null".equals(themeImageChoseUrl) || "".equals(themeImageChoseUrl)) {
                    return true;
                }
            }
            // Example key: trip 12, team 5, type 0, user 7 gives "12_5_0_7". An absent key reads
            // as false, so the first call opens the intro.
            isShow = SPUtils.getInstance("THEME_VIDEO_PIC").getBoolean(tripData.getId() + "_" + teamData.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId());
            if (!isShow) {
                openThemeShow(activity, tripData, teamData, from, themeType, themeVideoChoseUrl, themeImageChoseUrl, backgroundMusicUrl, isMatchShow);
                // The flag is written only after openThemeShow returns, so an exception thrown
                // while opening leaves it unset.
                SPUtils.getInstance("THEME_VIDEO_PIC").put(tripData.getId() + "_" + teamData.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds the value read before opening, so false means the intro was started on this call.
        return isShow;
    }

    /**
     * Works like showThemeOnce without the finished-trip check, and opens the traced intro. It
     * reads and writes the same key format, so either method showing the intro marks it shown for
     * both.
     */
    public static boolean showThemeTraceOnce(Activity activity,
                                             TripBean tripData,
                                             TeamInfoBean teamData,
                                             int mCreatedType,
                                             String endTime,
                                             String from,
                                             int themeType,
                                             String themeVideoChoseUrl,
                                             String themeImageChoseUrl,
                                             String backgroundMusicUrl,
                                             boolean isMatchShow) {
        boolean isShow = false;
        try {
            if (themeType == 1) {
                if ("null".equals(themeVideoChoseUrl) || "".equals(themeVideoChoseUrl)) {
                    return true;
                }
            } else if (themeType == 0) {
                if ("null".equals(themeImageChoseUrl) || "".equals(themeImageChoseUrl)) {
                    return true;
                }
            }
            isShow = SPUtils.getInstance("THEME_VIDEO_PIC").getBoolean(tripData.getId() + "_" + teamData.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId());
            if (!isShow) {
                openThemeShowTraced(activity, tripData, teamData, mCreatedType, endTime, from, themeType, themeVideoChoseUrl, themeImageChoseUrl, backgroundMusicUrl, isMatchShow);
                SPUtils.getInstance("THEME_VIDEO_PIC").put(tripData.getId() + "_" + teamData.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShow;
    }

    /**
     * The MMKV values are written before startActivity, so they are already stored when the
     * activity starts.
     */
    public static void openThemeShow(Activity activity,
                                     TripBean tripData,
                                     TeamInfoBean teamData,
                                     String from,
                                     int themeType,
                                     String themeVideoChoseUrl,
                                     String themeImageChoseUrl,
                                     String backgroundMusicUrl,
                                     boolean isMatchShow) {
        MMKV.mmkvWithID("themeShow").encode("themeShow", tripData.getCoverConfig());
        // Marks this as the untraced variant; openThemeShowTraced stores true instead.
        MMKV.mmkvWithID("themeShow").encode("themeIsTrace", false);
        Intent inten = new Intent(activity, ThemeShowActivity.class);
        // The trip and team go both into AppConfig and into the intent extras.
        AppConfig.getInstance().put("bundle.trip", tripData);
        AppConfig.getInstance().put("bundle.my.team", teamData);
        inten.putExtra("tripBean", tripData); //行程
        inten.putExtra("teamInfoBean", teamData); //队伍
        inten.putExtra("from", from); //判断来自
        inten.putExtra("themeType", themeType);
        inten.putExtra("videoUrl", themeVideoChoseUrl);
        inten.putExtra("imageUrl", themeImageChoseUrl);
        inten.putExtra("imageBacMusicUrl", backgroundMusicUrl);
        inten.putExtra("isSkip", isMatchShow);
        activity.startActivity(inten);
        activity.overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);
    }

    /**
     * Same as openThemeShow, plus the check-in type and its end time as extras, with the trace
     * flag set to true.
     */
    public static void openThemeShowTraced(Activity activity,
                                           TripBean tripData,
                                           TeamInfoBean teamData,
                                           int mCreatedType,
                                           String endTime,
                                           String from,
                                           int themeType,
                                           String themeVideoChoseUrl,
                                           String themeImageChoseUrl,
                                           String backgroundMusicUrl,
                                           boolean isMatchShow) {
        MMKV.mmkvWithID("themeShow").encode("themeShow", tripData.getCoverConfig());
        MMKV.mmkvWithID("themeShow").encode("themeIsTrace", true);
        Intent inten = new Intent(activity, ThemeShowActivity.class);
        AppConfig.getInstance().put("bundle.trip", tripData);
        AppConfig.getInstance().put("bundle.my.team", teamData);
        inten.putExtra("tripBean", tripData); //行程
        inten.putExtra("teamInfoBean", teamData); //队伍
        inten.putExtra("mCreatedType", mCreatedType);  //当前打卡类型
        inten.putExtra("endTime", endTime);//打卡截止时间
        inten.putExtra("from", from); //判断来自
        inten.putExtra("themeType", themeType);
        inten.putExtra("videoUrl", themeVideoChoseUrl);
        inten.putExtra("imageUrl", themeImageChoseUrl);
        inten.putExtra("imageBacMusicUrl", backgroundMusicUrl);
        inten.putExtra("isSkip", isMatchShow);
        activity.startActivity(inten);
        activity.overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);

    }

}
