package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.event.GameNewActivity;
import cn.com.elnetor.app.itasktour.funbase.AsideInfo;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.LimitedQueue;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundEffectPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.DragFloatActionView;
import cn.com.elnetor.app.itasktour.view.IBeaconWaveView;
import cn.com.elnetor.app.itasktour.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.itasktour.view.dialog.AsideDialog;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.different.RadioGridView;
import cn.com.elnetor.app.itasktour.view.shapeofview.shapes.RoundRectView;
import com.blankj.utilcode.util.x_2;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r4.e_2;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Task detail page that shows the question media and the answer input for each task type,
 * including beacon discovery, the number wheel and spot-the-difference.
 */
public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    /**
     * This is static, so the distance parsed for the last discovery task is shared by every
     * instance and every reader.
     */
    public static double discover_diatance;
    public static SoundEffectPlayer soundPoolUtil;
    private boolean mShowTest=false;
    private Dialog dialog;
    private TaskBean mTaskBean;
    private TextView task_detail_question;
    private ListView selection_question_list;
    private TextView tv_title;
    private RoundRectView roundRectView;
    private RelativeLayout videoRl;
    private NumbersWheelView numbers_wheel_view;
    private RadioGridView pic_selector;
    private TextView tv_test_answer;
    private boolean isHasAside = false;
    private boolean isNeedModelLocation = false;
    private boolean preAsideshowed;
    private ImageButton task_detail_aside;
    private ImageView cover_img;
    private RelativeLayout rl;
    private TaskDetailJzvdStd jz_video;
    private RelativeLayout answer_qa_layer;
    private ImageView answer_btn, task_view_detail_score_iv;
    private TextView task_view_detail_score;
    private LinearLayout task_detail_image_layer;
    private CommonAudioView audio_main_layout;
    private DragFloatActionView model_location_btn;
    private boolean clickCoverImage = false;

    //---------发现-------------
    private BluetoothAdapter adapter;
    private LimitedQueue<Double> lqueue;
    private IBeaconWaveView waveView;
    private String macAddress;
    /**
     * The scan window in milliseconds divided by the step between readings; together they set the
     * length of lqueue.
     */
    private int totalMill = 2000;
    private int mill = 500;
    private int initBeaconFlag = -1;
    private int photohuntColumns;
    /**
     * Posted at the start of discovery tasks to begin the LE scan on the handler's thread.
     */
    private Runnable startScan = new Runnable() {
        @Override
        @SuppressLint("MissingPermission")
        public void run() {
            adapter.startLeScan(leScanCallback);
        }
    };
    private Handler handler = new Handler();

    /**
     * Lays out the task page for mTaskBean: the aside button, the image, audio or video area, the
     * score and title, and the answer controls for each task type. It requires mTaskBean and the
     * views to be bound.
     */
    private void updateView() {
        if(mActivity != null) {
            // Coarse location is requested with request code 1 when it is missing, but the method
            // carries on without waiting for the result.
            if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
        visibleAllAnswerViews();
        task_detail_image_layer.setVisibility(View.VISIBLE);
        cover_img.setVisibility(View.GONE);
        // 侧栏
        final List<AsideInfo> asides = mTaskBean.getAsideInfos();
        //判断是否有侧栏
        if (!(asides.isEmpty())) {
            //有侧栏
            isHasAside = true;
            task_detail_aside.setVisibility(View.VISIBLE);
            // With no trip, the model id passed to the loader is 0.
            ImageLoader.loadImageWithPlaceholder( this.mActivity, getTrip() == null?0:getTrip().getMyTripModelId(), task_detail_aside,
                    asides.get(0).getAvatar(), R.drawable.invalid_avatar, R.drawable.invalid_avatar);
            // 侧栏的点击事件
            task_detail_aside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
                    // asides is the list captured when the listener was set, not a fresh read from
                    // mTaskBean.
                    if (mTaskBean != null && !asides.isEmpty()) {
                        stopAudioVideo();
                        dialog = new AsideDialog(getContext(), getTrip() == null?0:getTrip().getMyTripModelId());
                        ((AsideDialog) (dialog)).setAsideData(asides);
                        dialog.show();
                        // The wave animation stops while the aside dialog covers the screen, and
                        // the dismiss listener below restarts it.
                        if ("IB".equals(mTaskBean.type) && adapter != null) {
                            waveView.stopImmediately();
                        }
                        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if ("IB".equals(mTaskBean.type)) {
                                    setIbeaconWave();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            isHasAside = false;
            task_detail_aside.setVisibility(View.GONE);
        }
        // 图片、视频显示不同的布局文件
        if (null != mTaskBean.img) {
            //图片
            if (StringUtils.isImage(mTaskBean.img)) {
                videoRl.setVisibility(View.GONE);
                SkinBean skinConfig = SkinResourceLoader.loadSkinConfig();
                // For DIFF the framed cover is hidden, but the image still loads into cover_img
                // below with the quickspot placeholder.
                if("DIFF".equals(mTaskBean.type)){
                    roundRectView.setVisibility(View.GONE);
                    cover_img.setVisibility(View.GONE);
                    rl.setVisibility(View.GONE);
                }else{
                    rl.setVisibility(View.VISIBLE);
                    cover_img.setVisibility(View.VISIBLE);
                    roundRectView.setVisibility(View.VISIBLE);
                    roundRectView.setBorderColor(Color.parseColor(skinConfig.getTaskUi().getPictureUi().getStroke().getLineColor()));
                    roundRectView.setBorderWidthDp(skinConfig.getTaskUi().getPictureUi().getStroke().getLineWidth());
                    roundRectView.setTopLeftRadiusDp(skinConfig.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setTopRightRadiusDp(skinConfig.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setBottomLeftRadiusDp(skinConfig.getTaskUi().getPictureUi().getCorners());
                    roundRectView.setBottomRightRadiusDp(skinConfig.getTaskUi().getPictureUi().getCorners());
                }

                // The audio player is hidden only when it is visible, so an image task never shows
                // a leftover player.
                if (audio_main_layout.getVisibility() == View.VISIBLE) {
                    audio_main_layout.setVisibility(View.GONE);
                }
                jz_video.setVisibility(View.GONE);
                cover_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This flag is read on a later updateView call to decide whether the
                        // beacon should start.
                        clickCoverImage = true;
                        new p4.f_2.a_2(mActivity).m(true).c(cover_img,CommonUtil.getImagePath(mTaskBean.img, null, -1), false, Color.parseColor("#50f1f1f1"),
                       -1, 0, true, Color.BLACK, new com.lxj.xpopup.util.f_2(R.drawable.place_holder_big),new e_2() {
                                    @Override
                                    public void onLongPressed(BasePopupView popupView, int position) {

                                    }
                                }).show();
                    }
                });

                try {
                    if ("DIFF".equals(mTaskBean.type)){
                        ImageLoader.loadImageWithDrawables(mActivity, getTrip().getMyTripModelId(), cover_img, CommonUtil.getImagePath(mTaskBean.img, null, -1),
                                SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQuickspotUi().getPlaceImagePath(),
                                SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQuickspotUi().getPlaceImagePath(), 0);
                    }else{
                        ImageLoader.loadImageWithDrawables(mActivity, getTrip().getMyTripModelId(), cover_img, CommonUtil.getImagePath(mTaskBean.img, null, -1),
                                SkinResourceLoader.loadSkinConfig().getTaskUi().getPictureUi().getPlaceImagePath(),
                                SkinResourceLoader.loadSkinConfig().getTaskUi().getPictureUi().getPlaceImagePath(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(StringUtils.isAudio(mTaskBean.img)){//音频
                rl.setVisibility(View.VISIBLE);
                roundRectView.setVisibility(View.VISIBLE);
                videoRl.setVisibility(View.GONE);
                jz_video.setVisibility(View.GONE);
                cover_img.setVisibility(View.GONE);
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                roundRectView.setBorderWidthDp(skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth());
                roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
                roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());

                // The audio view is set up only when it cannot already play. The 300 ms delay is
                // posted on cover_img.
                if (!audio_main_layout.getCanAudioPlay()) {
                    cover_img.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            audio_main_layout.initAudioView(getTrip().getMyTripModelId(), mTaskBean.img);
                        }
                    }, 300);

                }
            }
            else if(StringUtils.isVideo(mTaskBean.img)) {//视频
                videoRl.setVisibility(View.VISIBLE);
                roundRectView.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                jz_video.setVisibility(View.VISIBLE);
                cover_img.setVisibility(View.GONE);
                audio_main_layout.setVisibility(View.GONE);
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                // Skin values are in dp and are converted to pixels with the screen density; for
                // example, 8 corners at density 2.75 gives 22 px.
                int corners = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * mActivity.getResources().getDisplayMetrics().density);
                int stroke = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * mActivity.getResources().getDisplayMetrics().density);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(corners);
                drawable.setGradientRadius(corners);
                drawable.setStroke(stroke, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                videoRl.setBackground(drawable);
                // Padding equal to the stroke width keeps the player inside the drawn border
                // instead of covering it.
                videoRl.setPadding(stroke, stroke, stroke, stroke);
                jz_video.setRadius(corners);
                String videoUrl = mTaskBean.img;
                // The player and the metadata retriever both read the same proxy URL, not the
                // direct image path.
                String proxyUrl = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(videoUrl, null, -1));
                jz_video.setUp(proxyUrl, "");
                FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
                // 关键：在获取过程中需要用到网络，所以要开启一个子线程去完成
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        try {

                            mediaMetadataRetriever.setDataSource(proxyUrl);

                            // A missing or non-numeric rotate tag makes parseInt throw, which is
                            // caught and shows the error toast; the retriever is still released in
                            // finally.
                            int rotate = Integer.parseInt(mediaMetadataRetriever.extractMetadata("rotate"));
                            // The time is in microseconds, so this asks for the sync frame nearest
                            // 1 ms into the video as the poster.
                            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            Bitmap bitmap2 = bitmap;
                            if(rotate!=0){
                                bitmap2 = CommonUtil.adjustPhotoRotation(bitmap, rotate);
                            }
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap2);
                            // Glide is started from a post to jz_video because this block runs on
                            // the worker thread.
                            jz_video.post(() -> com.bumptech.glide.Glide.with(mActivity)
                                    .load(bitmapDrawable)
                                    .into(jz_video.posterImageView));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(getString(R.string.error_video_uri));
                        } finally {
                            mediaMetadataRetriever.release();
                        }
                    }
                }.start();

            }
        } else {
            if (audio_main_layout.getVisibility() == View.VISIBLE) {
                audio_main_layout.setVisibility(View.GONE);
            }
            cover_img.setVisibility(View.GONE);
            videoRl.setVisibility(View.GONE);
            roundRectView.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
        }
        // The literal string "null" is shown as an empty question.
        task_detail_question.setText("null".equals(mTaskBean.question) ? "" : mTaskBean.question);
        // In a time race both score views are hidden; otherwise the score text shows topScore.
        if(getTrip()!=null && getTrip().isTimeRace()) {
            task_view_detail_score.setVisibility(View.GONE);
            task_view_detail_score_iv.setVisibility(View.GONE);
        } else {
            task_view_detail_score.setVisibility(View.VISIBLE);

            task_view_detail_score.setText(mTaskBean.topScore + "");
        }
        // An empty description leaves the current title unchanged.
        if (!TextUtils.isEmpty(mTaskBean.description))
            tv_title.setText(mTaskBean.description);

        //恢复
        model_location_btn.setVisibility(View.GONE);
        switch (mTaskBean.type) {
            case "IB"://发现
                checkBluetoothValid();
                String answer = mTaskBean.getAnswer();
                try {
                    JSONObject jsonSolution = new JSONObject(answer);
                    JSONArray jsonArray = jsonSolution.optJSONArray("qaList");
                    String beaconStr = ((JSONObject) jsonArray.get(0)).optString("answer");
                    // The beacon answer is split on "_": the first part becomes macAddress and the
                    // second is parsed as discover_diatance, so "X_3.5" gives "X" and 3.5. Parts
                    // after the second are ignored, and with only one part the previous static
                    // distance is kept.
                    String[] info = beaconStr.split("_");
                    for (int i = 0; i < info.length; i++) {
                        if (i == 0) {
                            macAddress = info[0];
                        } else if (i == 1) {
                            discover_diatance = Double.parseDouble(info[1]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setTypeDiff(false);
                // The queue holds totalMill / mill readings, 2000 / 500 = 4, so changing either
                // field changes how many recent distance values are kept.
                lqueue = new LimitedQueue<Double>(totalMill / mill);
                // 自定义提示音的初始化
                soundPoolUtil = SoundEffectPlayer.getInstance(mActivity);
                // Scanning starts before the beacon view is set up, for every discovery task,
                // whether or not an aside exists.
                handler.post(startScan);
                // Without an aside the beacon starts at once. With one, it waits until the cover
                // image has been clicked or initBeaconFlag is 3 with the pre-aside shown.
                if (!isHasAside) {
                    initIbeacon();
                }
                // 点击过封面图，或前置侧栏已显示时，初始化ibeacon
                if (clickCoverImage || (initBeaconFlag == 3 && preAsideshowed)) {
                    initIbeacon();
                }
                break;
            case "QA"://问答
                if(mTaskBean.getTaskAnswers()==null || mTaskBean.getTaskAnswers().size()==0){
                    ToastUtil.show(getString(R.string.qa_answer_empty));
                    // With no answers, this returns before the answer layer and the answer-display
                    // block, leaving tv_test_answer as it was.
                    return;
                }
                answer_qa_layer.setVisibility(View.VISIBLE);
                setTypeDiff(false);
                break;
            case "SELECTIONQA"://选择题
                setQASelection();
                setTypeDiff(false);
                break;
            case "SELECTION"://选择题
                selection_question_list.setVisibility(View.VISIBLE);
                selection_question_list.setAdapter(new TextSelectorAdapter());
                setTypeDiff(false);
                break;
            case "PICTURE"://照片
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getTakePhotoUi().getTakePhotoIconPath());
                setTypeDiff(false);
                break;
            case "VOICE":
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getTakeVideoeUi().getTakeVideoIconPath());
                setTypeDiff(false);
                break;
            case "NUMPWD": //宝石箱
                if(mTaskBean.getTaskAnswers()==null || mTaskBean.getTaskAnswers().size()==0){
                    // With no answers, this returns silently: no toast, no setTypeDiff call and no
                    // answer-display block.
                    return;
                }
                // The digit count of the wheel comes from the length of the first answer key only;
                // a length of 0 skips all wheel setup.
                int length = 0;
                Iterator it = mTaskBean.getTaskAnswers().keySet().iterator();
                if (it.hasNext()) {
                    length = ((String) it.next()).length();
                }
                if (length != 0) {
                    double scale;
                    // Sizing starts at 0.904 of x_2.d(). A value from 428 to 713 (as converted by
                    // a_2.a) snaps down to 428, a larger one becomes 60% of 713, and a smaller one
                    // is kept. For example, 1000 * 0.904 = 904 > 713 gives (int) 427.8 = 427, then
                    // 427 * 0.66 = 281.
                    int wheelWidth = (int) (x_2.d() * 0.904);
                    int minWidth = com.lxj.xpopup.util.a_2.a(getContext(),428);
                    int maxWidth = com.lxj.xpopup.util.a_2.a(getContext(),713);
                    //根据屏幕大小缩放
                    if(wheelWidth>=minWidth && wheelWidth <=maxWidth){
                        wheelWidth = minWidth;
                    }else if(wheelWidth>maxWidth){
                        wheelWidth= (int) (maxWidth*0.6);
                    }
                    scale = 0.66;
                    ViewSizeUtil.setViewSize(numbers_wheel_view, 0, (int) (wheelWidth * scale));
                    // Only lengths 2 to 5 get a matching skin background; other lengths still get
                    // that many columns but keep the current background.
                    if (length == 2) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getTwoBacPath());
                    } else if (length == 3) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getThreeBacPath());
                    } else if (length == 4) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getFourBacPath());
                    } else if (length == 5) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getFiveBacPath());
                    }

                    // The same skinId goes to both setColumnNumber and show so the columns and the
                    // tip text use one skin.
                    int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                    numbers_wheel_view.setColumnNumber(skinId, length);
                    numbers_wheel_view.show(false,skinId, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getTipText().getTextType(),SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getNumWheelUi().getTipText().getTextColor());
                }
                setTypeDiff(false);
                break;
            case "VIDEO"://视频
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getTakeVideoeUi().getTakeVideoIconPath());
                answer_btn.setVisibility(View.VISIBLE);
                break;
            case "QR"://二维码
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQrCodeUi().getQrIconPath());
                answer_btn.setVisibility(View.VISIBLE);
                // An empty QR answer only warns; the button stays visible and setup continues.
                if(mTaskBean.getTaskAnswers()==null || mTaskBean.getTaskAnswers().size()==0){
                    ToastUtil.show(getString(R.string.qr_content_empty));
                }
                setTypeDiff(false);
                break;
            case "NEWAR"://与AR扫描相同样式页面
            case "AR"://增强现实
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getArUi().getArIconPath());
                // 判定 若团队为测试团队，且是地点扫描。 才显示定位按钮
                TeamInfoBean teamInfoBean = getMyTeam();
                // The location button needs a test team, a scanMode listed in
                // notify_ar_location_array and the ROLE_USERDESIGN authority.
                boolean isTestGrp = (null != teamInfoBean) && teamInfoBean.isTest();
                if (isTestGrp) {
                    /* 需要弹出地点列表,且是模型扫描, 才显示定位按钮 */
                    String arModel = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModel)) {
                        try {
                            JSONObject jsonModel = new JSONObject(arModel);
                            String assetsInfo = jsonModel.optString("assetsInfo");
                            if (!StringUtils.isEmpty(assetsInfo)) {
                                JSONObject jsonAssetsInfo = new JSONObject(assetsInfo);
                                String scanMode = jsonAssetsInfo.optString("scanMode");
                                String[] arrSacnAllow = getResources().getStringArray(R.array.notify_ar_location_array);
                                if (Arrays.asList(arrSacnAllow).contains(scanMode)) {
                                    /* 需要弹出地点列表,且是模型扫描, 且是有设计权限账号，才显示定位按钮 */
                                    List<String> authorities = UserInfoBean.getMyInfo().authorities;
                                    if (authorities != null && authorities.contains("ROLE_USERDESIGN")){
                                        model_location_btn.setVisibility(View.VISIBLE);
                                        model_location_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The click continues only when
                                                // CommonUtil.isFastClick(1000) returns true.
                                                if (!CommonUtil.isFastClick(1000)) {
                                                    return;
                                                }
                                                // A new AR model counts only when it is non-null,
                                                // non-empty and not the literal "null". A bomb_lead
                                                // model shows the confirm dialog instead of starting
                                                // the task.
                                                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel())
                                                        && !"null".equals(mTaskBean.getNewARModel())) {
                                                    try {
                                                        JSONObject json = new JSONObject(mTaskBean.getNewARModel());
                                                        if (json.optString("ar_model_type").equals("bomb_lead")) {
                                                            showConfirmDialog();
                                                            return;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                isNeedModelLocation = true;
                                                toDoTask();
                                            }
                                        });
                                    }
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }

                setTypeDiff(false);
                break;
            case "DIFF"://找找不同
                // A missing DIFF image only warns; the selector is still shown.
                if(StringUtils.isEmpty(mTaskBean.getImg())){
                    ToastUtil.show(getString(R.string.diff_image_empty));
                }
                // The grid column count for the selector comes from latticeType.
                photohuntColumns = mTaskBean.latticeType;
                pic_selector.setBackgroundResource(R.mipmap.zct);
                pic_selector.setVisibility(View.VISIBLE);
                setTypeDiff(true);
                break;

            case "BURN": //翻牌
                break;
            case "TIPS": //提示
                break;
            case "SIGNIN":
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getSignInUi().getSignInPath());
                setTypeDiff(false);
                break;
            case "ENDDING":
                break;
            default:
                break;
        }
        // Discovery tasks stop here, so the answer-display block below never runs for them.
        if ("IB".equals(mTaskBean.type)) {
            return;
        }

        // 非普通团队查看答案
        if (getMyTeam() != null && !getMyTeam().isNormal()) {
            showAnswer();
            tv_test_answer.setVisibility(View.VISIBLE);
        } else {
            // 是否展示答案
            if (mShowTest && mTaskBean != null) {
                tv_test_answer.setVisibility(View.VISIBLE);

            } else {
                tv_test_answer.setVisibility(View.GONE);
            }
        }

    }

}
