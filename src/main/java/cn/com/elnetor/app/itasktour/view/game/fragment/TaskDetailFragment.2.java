package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.game.DragView;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.plot.PlotBean;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.itasktour.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.itasktour.view.plot.Story;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import compass.CompassParams;
import app.net.HttpRequestHelper;

public class TaskDetailFragment extends BaseGameFragment
        implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    private List<TextView> qaUnSelectedViewList;
    private List<TextView> qaSelectedViewList;
    private List<DragView> mDragItemList;
    private EditText et_qa_answer;
    private ImageView btn_qa_answer_submit;

    private ImageView compass_iv;
    private RelativeLayout compass_rl;

    private TaskBean mTaskBean;

    private boolean compassPressed;
    private boolean waitingResult;
    private Dialog dialog;
    private CommonAudioView audio_main_layout;
    private RelativeLayout ibeaconRl;

    public static TaskDetailFragment newInstance() {
        return new TaskDetailFragment();
    }

    private void clearDragItemList() {
        if (mDragItemList == null) return;
        Iterator<DragView> it = mDragItemList.iterator();
        while (it.hasNext()) {
            DragView dragView = it.next();
            dragView.resetDragState();
        }
    }

    private void resetDragItemList(DragView notResetDragView) {
        if (mDragItemList == null) return;
        Iterator<DragView> it = mDragItemList.iterator();
        while (it.hasNext()) {
            DragView dragView = it.next();
            if (dragView != notResetDragView) {
                dragView.resetDragState();
            }
        }
    }

    private void clickCompassBtn() {
        SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
        compassPressed = true;
        compass_iv.clearAnimation();
        compass_rl.setVisibility(View.GONE);
        MMKV.mmkvWithID("tip")
                .t("USER_HELP_TASK_COMPASS_" + getTrip().getMyTripModelId(), true);
        if (mFragmentAppearListener != null) {
            if (mTaskBean == null) {
                ToastUtil.show("请返回重新获取数据");
                return;
            }
            if (mTaskBean.laititude == 0 || mTaskBean.longtitude == 0) {
                //latitude = 0 or longtitude = 0
                mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.compass_is_unable));
                return;
            }
            CompassParams params = new CompassParams();
            params.myLocation = getMyGps();
            params.targetLatLng = new LatLng(mTaskBean.laititude, mTaskBean.longtitude);
            if (getCurrentLocationTask() != null) {
                params.title = getCurrentLocationTask().getTitle();
            }
            if (StringUtils.isEmpty(mTaskBean.getDescription())) {
                params.description = getString(R.string.new_mission);
            } else {
                params.description = mTaskBean.getDescription();
            }
            mFragmentAppearListener.requestAppear("task_compass", true, false, params);
        }
    }

    private String getStoryIdByAnswer(String answer) {
        String qaData = mTaskBean.getAnswer();
        String storyId = null;
        try {
            JSONArray jsonArray = new JSONObject(qaData).optJSONArray("qaList");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if (answer.equals(jsonObject.optString("answer"))) {
                        storyId = jsonObject.optString("storyId");
                        break;
                    }
                }
            }
            if (storyId == null) {
                storyId = getFirstStoryId(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storyId;
    }

    private String getFirstStoryId(boolean isRa) {
        String storyId = null;
        String dataSource = mTaskBean.getStoryInfo();
        Gson mGson = new Gson();
        if (dataSource != null && !"null".equals(dataSource) && !"".equals(dataSource)) {
            PlotBean plotBean = mGson.fromJson(dataSource, PlotBean.class);
            if (isRa) {
                List<PlotBean.Ra> ra = plotBean.getRa();
                if (ra != null && ra.size() > 0) {
                    storyId = ra.get(0).getStoryId();
                }
            } else {
                List<PlotBean.Wa> wa = plotBean.getWa();
                if (wa != null && wa.size() > 0) {
                    storyId = wa.get(0).getStoryId();
                }
            }
        }
        return storyId;
    }

    private List<Story.Storys> getStoryList(String answerStoryId) {
        List<Story.Storys> dataList = null;
        if (answerStoryId != null && !"".equals(answerStoryId) && !"null".equals(answerStoryId)) {
            String dataSource = mTaskBean.getStoryInfo();
            Gson mGson = new Gson();
            if (dataSource != null && !"null".equals(dataSource) && !"".equals(dataSource)) {
                boolean isRa = answerStoryId.contains("ra");
                PlotBean plotBean = mGson.fromJson(dataSource, PlotBean.class);
                if (isRa) {
                    List<PlotBean.Ra> ra = plotBean.getRa();
                    if (ra != null && ra.size() > 0) {
                        for (PlotBean.Ra ra1 : ra) {
                            if (ra1.getStoryId().equals(answerStoryId)) {
                                dataList = ra1.getStorys();
                                break;
                            }
                        }
                    }
                } else {
                    List<PlotBean.Wa> wa = plotBean.getWa();
                    if (wa != null && wa.size() > 0) {
                        for (PlotBean.Wa wa1 : wa) {
                            if (wa1.getStoryId().equals(answerStoryId)) {
                                dataList = wa1.getStorys();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return dataList;
    }

    private boolean isShowAlert(boolean isRa, String storyId) {
        boolean isShowAlert = false;
        String dataSource = mTaskBean.getStoryInfo();
        if (dataSource != null && !"null".equals(dataSource) && !"".equals(dataSource)) {
            Gson mGson = new Gson();
            PlotBean plotBean = mGson.fromJson(dataSource, PlotBean.class);
            boolean hasStoryId = storyId != null && !"null".equals(storyId) && !"".equals(storyId);
            if (isRa) {
                List<PlotBean.Ra> ra = plotBean.getRa();
                if (ra != null && ra.size() > 0) {
                    for (PlotBean.Ra ra1 : ra) {
                        if (!hasStoryId) {
                            return ra1.isShowAlert();
                        } else if (ra1.getStoryId().equals(storyId)) {
                            isShowAlert = ra1.isShowAlert();
                            break;
                        }
                    }
                }
            } else {
                List<PlotBean.Wa> wa = plotBean.getWa();
                if (wa != null && wa.size() > 0) {
                    for (PlotBean.Wa wa1 : wa) {
                        if (!hasStoryId) {
                            return wa1.isShowAlert();
                        } else if (wa1.getStoryId().equals(storyId)) {
                            isShowAlert = wa1.isShowAlert();
                            break;
                        }
                    }
                }
            }
        }
        return isShowAlert;
    }

    private void checkPlotInfo(boolean zeroToFinish, String storyId) {
        String storyInfo = mTaskBean.getStoryInfo();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo) || storyId == null || mFragmentAppearListener == null) {
            if (zeroToFinish) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
            return;
        }
        try {
            Gson mGson = new Gson();
            PlotBean plotBean = mGson.fromJson(storyInfo, PlotBean.class);
            List<PlotBean.Ra> ra = plotBean.getRa();
            List<PlotBean.Wa> wa = plotBean.getWa();
            boolean isRa = false;
            List<Story.Storys> storys = null;
            if (wa != null && wa.size() > 0) {
                for (PlotBean.Wa wa2 : wa) {
                    if (wa2.getStoryId().equals(storyId)) {
                        storys = wa2.getStorys();
                        break;
                    }
                }
            }
            // a matching right-answer story takes precedence over a wrong-answer one
            if (ra != null && ra.size() > 0) {
                for (PlotBean.Ra ra2 : ra) {
                    if (ra2.getStoryId().equals(storyId)) {
                        isRa = true;
                        storys = ra2.getStorys();
                        break;
                    }
                }
            }
            if (storys != null && storys.size() > 0) {
                if (isShowPlotDialog()) {
                    return;
                }
                LocationTaskBean locationTaskBean = getCurrentLocationTask();
                if (locationTaskBean == null) {
                    long locationId = mTaskBean.getMyLocationTaskId();
                    locationTaskBean = getTrip().findLocationById(locationId);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                PlotDialogFragment plotFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(),
                        locationTaskBean, mTaskBean, storyId, 1, 1,
                        isRa, mFragmentAppearListener, getParentFragmentManager());

                Handler h = new Handler();
                h.post(() -> showCheckPlotDialog(plotFragment));
            } else if (zeroToFinish) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isShowPlotDialog() {
        PlotDialogFragment fragment
                = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (fragment == null) {
            return false;
        } else {
            if (fragment.isAdded() && fragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        }
    }

    private void jumpAlonePlot(TaskBean taskBean) {
        String storyInfo = taskBean.getStoryInfo();
        Gson mGson = new Gson();
        PlotBean plotBean = mGson.fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> ra = plotBean.getRa();
        if (ra != null && ra.size() > 0) {
            List<Story.Storys> storys = ra.get(0).getStorys();
            String storyId = ra.get(0).getStoryId();
            PlotDialogFragment f = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(),
                    getCurrentLocationTask(), taskBean, storyId, 2,
                    1, true, mFragmentAppearListener, getParentFragmentManager());
            Handler h = new Handler();
            h.post(() -> showAlonePlotDialog(f));
        }
    }

    private void checkSelectionAnswer(String answerId, String storyId, int canClickPosition) {
        if (waitingResult) {
            return;
        }
        if (getTrip() == null || getMyTeam() == null) return;
        try {
            JSONArray jsonArray = new JSONObject(mTaskBean.getAnswer()).optJSONArray("qaList");
            if (jsonArray != null) {
                JSONObject jsonObject = jsonArray.getJSONObject(canClickPosition - (4 - jsonArray.length()));
                String qaId = jsonObject.optString("storyId", "");
                String score = jsonObject.optString("score", "");
                TaskBean.AnswerResult result = new TaskBean.AnswerResult();
                if (qaId.startsWith("ra")) {
                    result.status = "CORRECT";
                } else {
                    result.status = "ERROR";
                }
                result.score = Integer.parseInt(score);
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("answer", answerId);
                jsonObject2.put("taskId", mTaskBean.id);
                jsonObject2.put("teamId", getDefaultTeamId());
                jsonObject2.put("tripId", getTrip().getId());
                jsonObject2.put("taskStatus", result.status);
                jsonObject2.put("score", result.score);
                jsonObject2.put("storyId", storyId == null || "".equals(storyId) || "null".equals(storyId) ? "-1" : storyId);
                waitingResult = true;
                HttpRequestHelper.getInstance().checkTask(getTrip(), getMyTeam(), jsonObject2, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void removeSelectedWord(TextView clickView) {
        Iterator<TextView> it = qaSelectedViewList.iterator();
        while (it.hasNext()) {
            TextView tv = it.next();
            if (!tv.getText().toString().isEmpty()
                    && tv.getTag() != null
                    && clickView.getTag() != null
                    && tv.getTag().equals(clickView.getTag())) {
                tv.setText("");
                tv.setSelected(false);
                qaSelectedViewList.remove(tv);
                break;
            }
        }
    }

    private boolean isFinishQASelectionAnswer(String text, TextView clickView, int position) {
        Iterator<TextView> it = qaUnSelectedViewList.iterator();
        TextView emptyView = null;
        while (it.hasNext()) {
            TextView tv = it.next();
            if (tv.getText().toString().isEmpty()) {
                emptyView = tv;
                emptyView.setText(text);
                emptyView.setTag(position);
                clickView.setTag(position);
                break;
            }
        }
        if (emptyView == null) return true;
        if (!qaSelectedViewList.contains(emptyView)) {
            emptyView.setSelected(true);
            qaSelectedViewList.add(emptyView);
        }
        return qaUnSelectedViewList.size() == qaSelectedViewList.size();
    }

    private void resetQASelection() {
        if (qaUnSelectedViewList != null && qaSelectedViewList != null) {
            Iterator<TextView> it = qaUnSelectedViewList.iterator();
            while (it.hasNext()) {
                TextView tv = it.next();
                tv.setVisibility(View.VISIBLE);
                tv.setText("");
                qaSelectedViewList.remove(tv);
            }
        }
    }

    private void checkPlotAfterAnswer(boolean zeroToFinish, String storyId) {
        checkPlotInfo(zeroToFinish, storyId);
    }

    private void checkPlotAfterResult(boolean zeroToFinish, String storyId) {
        checkPlotInfo(zeroToFinish, storyId);
    }

    private void checkPlotAfterResultFromStory(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void checkPlotAfterSuccess(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void checkPlotAfterDoTask(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void pauseAudio() {
        if (audio_main_layout != null) {
            audio_main_layout.pauseAudio();
        }
    }

    private void initIbeacon() {
        startCircleScaleAnimation();
        ibeaconRl.setVisibility(View.VISIBLE);
    }

    private void initQA() {
        et_qa_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.equals(et_qa_answer) && hasFocus && !canIAnswer()) {
                    ToastUtil.show(getString(R.string.only_leader_can_answer));
                    et_qa_answer.clearFocus();
                }
            }
        });
        btn_qa_answer_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
                if (!canIAnswer()) {
                    ToastUtil.show(getString(R.string.only_leader_can_answer));
                    return;
                }
                if (!CommonUtil.isFastClick(1000)) {
                    ToastUtil.show(getString(R.string.click_too_frequently));
                    return;
                }

                String answer = et_qa_answer.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    ToastUtil.show("请输入您的答案");
                    return;
                }
                checkAnswer(answer, false, getStoryIdByAnswer(answer));
            }
        });
    }

    private void onCompassClick(View view) {
        clickCompassBtn();
    }

    private void submitSkipAnswerClick(BasePopupView dialog, View v) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("answer", "2");
            jsonObject.put("taskId", mTaskBean.id);
            jsonObject.put("teamId", getDefaultTeamId());
            jsonObject.put("tripId", getTrip().getId());
            HttpRequestHelper.getInstance().recordTips(jsonObject, false, this);
            dialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void dismissConfirmPopupClick(BasePopupView dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissResultPopupClick(BasePopupView dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissPopupClick(BasePopupView dialog, View v) {
        dialog.dismiss();
    }

    private void onEquipDialogDismissed(DialogInterface dialogInterface) {
        checkEquipDialogShow();
    }

    private void showCheckPlotDialog(PlotDialogFragment plotFragment) {
        plotFragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    private void showAlonePlotDialog(PlotDialogFragment plotFragment) {
        plotFragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    private void requestMapRefreshLater() {
        mFragmentAppearListener.requestMapRefresh();
    }

    private void showResultAfterAnswer(int score, String storyId) {
        showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName
                , false, storyId, null, false);
    }
}
