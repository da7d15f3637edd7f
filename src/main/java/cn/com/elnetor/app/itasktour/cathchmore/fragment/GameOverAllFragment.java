/*
 * Shows a trip's final results as a grouped list and keeps that list current while game events
 * arrive through EventBus. onCreate reads the values packed by newInstance, registers for events
 * and sends the first results request. Every event handler then makes the same request choice:
 * finishFugitiveTripByTrip when the created type is 0, and finishFugitiveTrip with the team
 * otherwise. All requests share one callback, listener, which parses the JSON reply, regroups it
 * into titled groups of children and installs a new adapter on the RecyclerView. onDestroy undoes
 * the EventBus registration and drops any delayed refresh.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GrabTraceFinishAdapter;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameOverFinishEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishBeanNew;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.TripEndRefreshEvent;
import cn.com.elnetor.app.itasktour.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewFugitiverClickGoInEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * Fragment holding a trip's end-of-game result list; its state is set once from arguments and only
 * the list data changes afterwards.
 */
public class GameOverAllFragment extends Fragment  {

    /**
     * Set in onCreateView; the success callback sets its layout manager and adapter.
     */
    private RecyclerView recyclerview;
    /**
     * Trip read from arguments; when it is null every event handler returns at once, and its id
     * decides whether an event concerns this screen.
     */
    private TripBean mTrip;
    /**
     * Own team; its id decides whether a toast is shown, and it is sent along with the trip when
     * the created type is not 0.
     */
    private TeamInfoBean myTeam;
    private GrabTraceFinishAdapter adapter;
    /**
     * Replaced by a new list on every successful reply with code 0.
     */
    private List<GrabTraceFinishBean> dataList;
    /**
     * Bundle keys shared by newInstance and onCreate; each value is read back under the same key
     * it was written with.
     */
    private static final String ARG_TRIP_BEAN = "ARG_TRIP_BEAN";
    private static final String ARG_TEAM_SUMMARY = "ARG_TEAM_SUMMARY";
    private static final String ARG_TEAM_INFO_BEAN = "ARG_TEAM_INFO_BEAN";
    private static final String ARG_TRACE_TYPE = "ARG_TRACE_TYPE";
    private static final String ARG_CREATED_TYPE = "ARG_CREATED_TYPE";
   private int traceType;
   /**
    * 0 requests results by trip only; any other value requests them by trip and team. getInt
    * yields 0 when the key is absent.
    */
   private int mCreatedType;
   /**
    * Created on first use by gameOverFinishEvent and cleared in onDestroy so a pending refresh
    * does not run after destruction.
    */
   private Handler handler;

    /**
     * Values go into the arguments Bundle rather than fields, so the framework can restore them
     * when it recreates the fragment.
     */
    public static GameOverAllFragment newInstance(TripBean trip, TeamInfoBean team, int traceType, int createdType) {
        GameOverAllFragment fragment = new GameOverAllFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TRIP_BEAN, trip);
        bundle.putParcelable(ARG_TEAM_INFO_BEAN, team);
        bundle.putInt(ARG_TRACE_TYPE, traceType);
        bundle.putInt(ARG_CREATED_TYPE, createdType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 有追踪者进入捕获处理结果接口回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTrackerClickGoIn(NewTrackerClickGoInEvent event) {
        // The request needs the trip, so without one nothing is fetched.
        if (mTrip == null) return;
        // Same request choice as onCreate, so the refreshed list matches the first load.
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip,listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }

    /**
     * 有逃跑者进入捕获处理结果接口回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitiverClickGoIn(NewFugitiverClickGoInEvent event) {
        if (mTrip == null) return;
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip,listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }

    /**
     * 逃跑者放飞接口回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(GrabTraceFinishScapeEvent event) {
        // Escape event: may toast about another team's fugitive, then refreshes the list if the
        // event is for this trip.
        GrabTraceFinishScapeEvent.ActiondataBean actiondata = event.getActiondata();
        //当被抓捕的人 为空时不做改变
        if (actiondata.getFugitive() == null) {
            return;
        }
        // Skips the event when the fugitive's username is null, empty, or the literal text "null";
        // a name such as "Li" passes.
        if (null != actiondata.getFugitive().getUsername()
                && !actiondata.getFugitive().getUsername().equals("null") &&
                !actiondata.getFugitive().getUsername().equals("")) {

            if (null == mTrip) return;

            long tripid = mTrip.getId();
            // Toast only for this trip and a different team: with trip 7 and team 3, an event for
            // trip 7 and team 5 toasts, while one for trip 7 and team 3 does not, though both
            // refresh the list below.
            long teamid = myTeam.getId();
            if (tripid == event.getTripid() && teamid != event.getTeamid()) {
                String imagePath = CommonUtil.getImagePath(actiondata.getFugitive().getAvatar(), null,
                        -1);
                XToastUtil.showFigutiveEscapeToast(getActivity(), imagePath,
                        actiondata.getFugitive().getUsername(), actiondata.getFugitive().getOid());
            }
            //同一行程时刷新结果列表
            if (event.getTripid() == mTrip.getId()) {
                if (mCreatedType == 0) {
                    HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
                } else {
                    HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
                }
            }
        }
    }


    /**
     * 逃跑者被抓捕接口回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(GrabTraceCatchUserEvent event) {
        // Catch event, handled like the escape event, except that the toast depends on the trip's
        // play model.
        GrabTraceCatchUserEvent.ActiondataBean actiondata = event.getActiondata();
        //当被抓捕的人 为空时不做改变
        if (actiondata.getFugitive() == null)
            return;
        //当被抓捕的人名字为空或者名字为"null" 不做操作
        if (null != actiondata.getFugitive().getUsername()&&
                !actiondata.getFugitive().getUsername().equals("null") &&
                !actiondata.getFugitive().getUsername().equals("")) {
            if (null == mTrip) return;
            long tripid = mTrip.getId();
            long teamid = myTeam.getId();
            if (tripid == event.getTripid() && teamid != event.getTeamid()) {
                // The play model "zombie", matched without regard to case, picks the infection
                // toast; any other model gets the ordinary caught toast.
                if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){

                    XToastUtil.showInfectFugitiveCaughtToast(getActivity(),
                            CommonUtil.getImagePath(
                                    actiondata.getFugitive().getAvatar(), null,
                                    0), actiondata
                                    .getFugitive().getUsername(), actiondata.getFugitive().getOid());
                }else{
                    XToastUtil.showFigutiveCaughtToast(getActivity(),
                            CommonUtil.getImagePath(
                                    actiondata.getFugitive().getAvatar(), null,
                                    0), actiondata
                                    .getFugitive().getUsername(), actiondata.getFugitive().getOid());

                }



            }
            //同一行程时刷新结果列表
            if (event.getTripid() == mTrip.getId()) {
                if (mCreatedType == 0) {
                    HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
                } else {
                    HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
                }
            }
        }
    }

    /**
     * 逃跑者破坏规则接口回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BreakRuleEvent(GrabBreakRuleEvent event) {
        // Rule-break event, with the same name check, team test and refresh as the escape and
        // catch handlers.
        GrabBreakRuleEvent.ActiondataBean actiondata = event.getActiondata();
        //当被抓捕的人 为空时不做改变
        if (actiondata.getFugitive() == null) {
            return;
        }
        if (null != actiondata.getFugitive().getUsername()&&
                !actiondata.getFugitive().getUsername().equals("null") &&
                !actiondata.getFugitive().getUsername().equals("")) {
            if (null == mTrip)
                return;
            long tripid = mTrip.getId();
            long teamid = myTeam.getId();

            // Own-team rule breaks update the list but raise no toast.
            if (tripid == event.getTripid() && teamid != event.getTeamid()) {
                XToastUtil.showFigutiveBreakRuleToast(getActivity(),
                        CommonUtil.getImagePath(
                                actiondata.getFugitive().getAvatar(), null,
                                0), actiondata.getFugitive()
                                .getUsername(), actiondata.getFugitive().getOid());
            }

            //同一行程时刷新结果列表
            if (event.getTripid() == mTrip.getId()) {
                if (mCreatedType == 0) {
                    HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
                } else {
                    HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
                }
            }
        }
    }

    /**
     * 安全区关闭接口回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void safeAreaClosed(SafeAreaClosedEvent event) {
        // Closing the safe area changes results, so the list is fetched again for any such event,
        // with no trip id check.
        if (null == mTrip) return;
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip,listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }

    /**
     * 行程结束刷新情况
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tripEndRefreshEvent(TripEndRefreshEvent event) {
        // Trip end triggers a refresh for any such event, again without comparing trip ids.
        if (null == mTrip) return;
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }

    /**
     * Waits 2000 ms before refreshing; each event posts its own runnable, so two events close
     * together cause two requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOverFinishEvent(GameOverFinishEvent event) {
        if (null == mTrip) return;
        // Handler() binds to the looper of the calling thread, which is the main thread because
        // the subscriber runs in MAIN mode, so the delayed request also starts on the main thread.
        if (handler == null) handler = new Handler();
        handler.postDelayed(()->{
            if (mCreatedType == 0) {
                HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
            } else {
                HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
            }

        },2000L);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the whole life
        // of the fragment, including while its view is gone.
        EventBus.getDefault().register(this);
        // Without arguments, mTrip stays null and mCreatedType stays 0.
        if (getArguments() != null) {
            mTrip = getArguments().getParcelable(ARG_TRIP_BEAN);
            myTeam = getArguments().getParcelable(ARG_TEAM_INFO_BEAN);
            traceType = getArguments().getInt(ARG_TRACE_TYPE);
            mCreatedType = getArguments().getInt(ARG_CREATED_TYPE);
        }
        // First load at creation, using the same by-trip or by-team rule as the event handlers;
        // the result reaches the list through listener.
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip,listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.fragment_game_over_all, container, false);
        recyclerview= inflate.findViewById(R.id.recyclerview);
        return inflate;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A null token removes every pending callback and message, including delayed refreshes
        // posted by gameOverFinishEvent.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shared by every request in this fragment. onRequest, onError and onBadNetwork do nothing, so
     * a failed request leaves the list as it was.
     */
    private ApiCallback listener=new ApiCallback() {
        @Override
        public void onRequest(String path, boolean useDefModel, boolean showLoading) {

        }

        @Override
        public void onSuccess(String resultStr, String path, int downloadId) {
            LogUtils.e(resultStr);
            // Parsed with the application-wide Gson into the server's response shape before
            // regrouping for the adapter.
            GrabTraceFinishBeanNew grabTraceFinishBeanNew = TasktourApplication.getGson().fromJson(resultStr, GrabTraceFinishBeanNew.class);

            // Only code 0 counts as success; any other code leaves the current list on screen.
            if (grabTraceFinishBeanNew.getCode() == 0) {
                List<GrabTraceFinishBeanNew.DataBean> data = grabTraceFinishBeanNew.getData();
                dataList = new ArrayList<>();

                // A null or empty data list skips the adapter step, so the previous list stays
                // visible.
                if (data != null && data.size() > 0) {

                    for (GrabTraceFinishBeanNew.DataBean dataBean : data) {
                        GrabTraceFinishBean grabTraceFinishBean = new GrabTraceFinishBean();
                        // Group title is the group's des text followed by "组"; a des of "A" gives
                        // "A组".
                        grabTraceFinishBean.setTitle(dataBean.getDes() + "组");
                        List<GrabTraceFinishBean.ChildBean> childBeanList = new ArrayList<>();
                        List<GrabTraceFinishBeanNew.DataBean.FugitivesBean> fugitivesBeanList = dataBean.getFugitives();
                        // Groups whose fugitive list is empty are not added, so they do not
                        // appear; three groups with one empty give two rows of groups.
                        if (fugitivesBeanList.size() > 0) {
                            for (GrabTraceFinishBeanNew.DataBean.FugitivesBean fugitivesBean : fugitivesBeanList) {
                                // Each fugitive is copied field by field into the adapter's child
                                // type.
                                GrabTraceFinishBean.ChildBean childBean = new GrabTraceFinishBean.ChildBean();
                                childBean.setImage(fugitivesBean.getImage());
                                childBean.setName(fugitivesBean.getName());
                                childBean.setOid(fugitivesBean.getOid());
                                childBean.setUserId(fugitivesBean.getUserId());
                                childBean.setStatus(fugitivesBean.getStatus());
                                childBean.setCountTrackers(fugitivesBean.getCountTrackers());
                                // The max team trackers value is set to 0 for every child rather
                                // than taken from the reply.
                                childBean.setMaxTeamTrackers(0);
                                childBean.setCatchUserId(fugitivesBean.getCatchUserId());
                                childBean.setCatchName(fugitivesBean.getCatchName());
                                childBean.setCatchImage(fugitivesBean.getCatchImage());
                                childBeanList.add(childBean);
                            }
                            grabTraceFinishBean.setChildBeanList(childBeanList);
                            dataList.add(grabTraceFinishBean);
                        }
                    }
                    recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The adapter receives the trip's end time as converted by
                    // StringUtils.convertTime, together with the regrouped list.
                    adapter = new GrabTraceFinishAdapter(dataList, getActivity(), StringUtils.convertTime(mTrip.getEndTime()));
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    recyclerview.setLayoutManager(layoutManager);
                    // Installing a new adapter replaces the previous one, so each successful reply
                    // rebuilds the whole list.
                    recyclerview.setAdapter(adapter);
                }
            }
        }

        @Override
        public void onError(String resultStr, String path, int downloadId) {

        }

        @Override
        public void onBadNetwork(String path) {

        }
    };

}
