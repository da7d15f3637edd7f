/*
 * Shows the end-of-game summary for a chase trip as a list of teams with their fugitives and
 * trackers, fetched from the server and fetched again whenever a game event arrives. Trip, team,
 * trace type and creation type come in through the arguments bundle set by newInstance and are
 * read in onCreate, which also registers with EventBus and starts the first request. Every request
 * reports to the shared listener, whose onSuccess rebuilds the list and a new adapter.
 * mCreatedType picks the request: 0 fetches by trip alone, any other value by trip and team.
 * onDestroy unregisters and cancels any delayed refetch.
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
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GrabInfectTraceFinishAdapter;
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
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

public class InfectGameOverAllFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; changing one without the other leaves the
     * matching field at its default.
     */
    private static final String ARG_TRIP_BEAN = "ARG_TRIP_BEAN";
    private static final String ARG_TEAM_INFO_BEAN = "ARG_TEAM_INFO_BEAN";
    private static final String ARG_TRACE_TYPE = "ARG_TRACE_TYPE";
    private static final String ARG_CREATED_TYPE = "ARG_CREATED_TYPE";

    private TripBean mTrip;
    private TeamInfoBean myTeam;
    /**
     * Passed only to the adapter.
     */
    private int traceType;
    /**
     * Chooses the request: 0 fetches results for the whole trip, any other value for the trip and
     * myTeam.
     */
    private int   mCreatedType;
    private GrabInfectTraceFinishAdapter adapter;
    private RecyclerView recyclerview;
    /**
     * Rebuilt from scratch on each successful response.
     */
    private List<GrabTraceFinishBean> dataList;
    /**
     * Created lazily by gameOverFinishEvent and used only for its delayed refetch.
     */
    private Handler handler;

    public InfectGameOverAllFragment() {
        // Required empty public constructor
    }


    /**
     * Parcels the trip and team and stores both ints, so the fragment can be rebuilt from its
     * arguments alone.
     */
    public static InfectGameOverAllFragment newInstance(TripBean trip, TeamInfoBean teamInfoBean,int traceType,int type) {
        InfectGameOverAllFragment fragment = new InfectGameOverAllFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TRIP_BEAN, trip);
        args.putParcelable(ARG_TEAM_INFO_BEAN,teamInfoBean);
        args.putInt(ARG_TRACE_TYPE,traceType);
        args.putInt(ARG_CREATED_TYPE,type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skipped when there is no fugitive, or its username is null, the literal "null" or empty. The
     * toast shows only for this trip and another team, while the refresh runs for any event of
     * this trip. Without myTeam every team counts as another team.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BreakRuleEvent(GrabBreakRuleEvent actionMessageVariable) {
        GrabBreakRuleEvent.ActiondataBean actiondataBean = actionMessageVariable.getActiondata();
        if (actiondataBean.getFugitive() == null) {
            return;
        }

        if ((actiondataBean.getFugitive().getUsername() != null && !actiondataBean.getFugitive().getUsername().equals("null") && !actiondataBean.getFugitive().getUsername().equals(""))) {
            if (mTrip == null) {
                return;
            }
            long tripid = mTrip.getId();
            long teamid = myTeam == null ? 0 : myTeam.getId();
            if (tripid == actionMessageVariable.getTripid() && (myTeam == null || teamid != actionMessageVariable.getTeamid())) {
                XToastUtil.showFigutiveBreakRuleToast(getActivity(), CommonUtil.getImagePath(actiondataBean.getFugitive().getAvatar(),null,0), actiondataBean.getFugitive().getUsername(),actiondataBean.getFugitive().getOid());
            }
            if (actionMessageVariable.getTripid() == mTrip.getId()) {
                if (mCreatedType == 0) {
                    HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
                } else {
                    HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, from onCreate to onDestroy, not only while its
        // view exists.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mTrip = getArguments().getParcelable(ARG_TRIP_BEAN);
            myTeam = getArguments().getParcelable(ARG_TEAM_INFO_BEAN);
            traceType = getArguments().getInt(ARG_TRACE_TYPE);
            mCreatedType = getArguments().getInt(ARG_CREATED_TYPE);
        }
        // The first fetch starts at creation, before onCreateView binds recyclerview; onSuccess
        // needs that binding to be in place by the time it runs.
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_infect_game_over_all, container, false);
        // Bound here and used by the listener's onSuccess to show the results.
        recyclerview = view.findViewById(R.id.recyclerview);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops a pending delayed refetch so it cannot fire after the fragment is destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOverFinishEvent(GameOverFinishEvent event) {
        if (mTrip == null) {
            return;
        }
        // The Handler is built on the main thread, where this subscriber runs, so the delayed
        // request also starts there.
        if (handler == null) handler = new Handler();
        // Waits 2000 ms before fetching; each event posts its own delayed request, so two events
        // close together cause two fetches.
        handler.postDelayed(() -> {
            if (mCreatedType == 0) {
                HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
            } else {
                HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
            }
        }, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void safeAreaClosed(SafeAreaClosedEvent actionMessageVariable) {
        // Ignores the event's contents: any safe-area closure triggers a fetch once mTrip is set.
        if (mTrip == null) {
            return;
        }
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitiverClickGoIn(NewFugitiverClickGoInEvent actionMessageVariable) {
        // As in safeAreaClosed, only mTrip is checked, and the event's contents are not read.
        if (mTrip == null) {
            return;
        }
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTrackerClickGoIn(NewTrackerClickGoInEvent actionMessageVariable) {
        // As in safeAreaClosed, only mTrip is checked, and the event's contents are not read.
        if (mTrip == null) {
            return;
        }
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(GrabTraceCatchUserEvent grabTraceCatchUserEvent) {
        // Same guards as BreakRuleEvent: a missing fugitive, or a username that is null, "null" or
        // empty, drops the event, and the toast goes only to other teams of this trip.
        GrabTraceCatchUserEvent.ActiondataBean actiondataBean = grabTraceCatchUserEvent.getActiondata();
        if (actiondataBean.getFugitive() == null) {
            return;
        }

        if ((actiondataBean.getFugitive().getUsername() != null && !actiondataBean.getFugitive().getUsername().equals("null") && !actiondataBean.getFugitive().getUsername().equals(""))) {
            if (mTrip == null) {
                return;
            }
            long tripid = mTrip.getId();
            long teamid = myTeam == null ? 0 : myTeam.getId();
            if (tripid == grabTraceCatchUserEvent.getTripid() && (myTeam == null || teamid != grabTraceCatchUserEvent.getTeamid())) {
                // A play model type of "zombie", compared ignoring case, uses the infection toast;
                // any other type uses the ordinary caught toast.
                if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                    XToastUtil.showInfectFugitiveCaughtToast(getActivity(), CommonUtil.getImagePath(actiondataBean.getFugitive().getAvatar(),null,0), actiondataBean.getFugitive().getUsername(),actiondataBean.getFugitive().getOid());
                }else {
                    XToastUtil.showFigutiveCaughtToast(getActivity(), CommonUtil.getImagePath(actiondataBean.getFugitive().getAvatar(),null,0), actiondataBean.getFugitive().getUsername(),actiondataBean.getFugitive().getOid());
                }
            }

            // Fetches again for any event of this trip, including events from the player's own
            // team.
            if (grabTraceCatchUserEvent.getTripid() == mTrip.getId()) {
                if (mCreatedType == 0) {
                    HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
                } else {
                    HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(GrabTraceFinishScapeEvent grabTraceFinishScapeEvent) {
        // Same filtering as traceCatchUserEvent: it shows the escape toast to other teams of this
        // trip and fetches again for any event of this trip.
        GrabTraceFinishScapeEvent.ActiondataBean activyBean = grabTraceFinishScapeEvent.getActiondata();
        if (activyBean.getFugitive() == null) {
            return;
        }
        if ((activyBean.getFugitive().getUsername() != null && !activyBean.getFugitive().getUsername().equals("null") && !activyBean.getFugitive().getUsername().equals(""))) {
            if (mTrip == null) {
                return;
            }
            long tripid = mTrip.getId();
            long teamid = myTeam == null ? 0 : myTeam.getId();
            if (tripid == grabTraceFinishScapeEvent.getTripid() && (myTeam == null || teamid != grabTraceFinishScapeEvent.getTeamid())) {
                String url = CommonUtil.getImagePath(activyBean.getFugitive().getAvatar(),null,-1);
                XToastUtil.showFigutiveEscapeToast(getActivity(), url, activyBean.getFugitive().getUsername(),activyBean.getFugitive().getOid());
            }
            if (grabTraceFinishScapeEvent.getTripid() == mTrip.getId()) {
                if (mCreatedType == 0) {
                    HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
                } else {
                    HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tripEndRefreshEvent(TripEndRefreshEvent tripEndRefreshEvent) {
        // As in safeAreaClosed, only mTrip is checked, and the event's contents are not read.
        if (mTrip == null) {
            return;
        }
        if (mCreatedType == 0) {
            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, listener);
        } else {
            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
        }
    }


    /**
     * Shared by every request; onRequest, onError and onBadNetwork do nothing, so a failed request
     * leaves the list as it was.
     */
    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onRequest(String flagTag, boolean isShowLoading, boolean isShowProgress) {

        }

        @Override
        public void onError(String flagTag, String message, int code) {

        }

        @Override
        public void onSuccess(String result, String flagTag, int code) {
            LogUtils.e(result);
            // The JSON is parsed with the application's Gson; a response code other than 0 is
            // ignored.
            GrabTraceFinishBeanNew grabTraceFinishBeanNew = TasktourApplication.getGson().fromJson(result,GrabTraceFinishBeanNew.class);
            if(grabTraceFinishBeanNew.getCode() == 0){
                List<GrabTraceFinishBeanNew.DataBean> dataBeanList = grabTraceFinishBeanNew.getData();
                dataList = new ArrayList<>();
                // With a null or empty data list, dataList is reset to empty but the RecyclerView
                // is not touched, so it keeps showing the previous result.
                if(dataBeanList != null && dataBeanList.size() > 0){
                    for (GrabTraceFinishBeanNew.DataBean bean: dataBeanList) {
                        GrabTraceFinishBean grabTraceFinishBean = new GrabTraceFinishBean();
                        // Each team becomes one group whose title is des with 组 appended, plus the
                        // team id.
                        grabTraceFinishBean.setTitle(bean.getDes() + "组");
                        grabTraceFinishBean.setTeamId(bean.getTeamId());
                        List<GrabTraceFinishBeanNew.DataBean.FugitivesBean> fugitivesBeans = bean.getFugitives();
                        List<GrabTraceFinishBeanNew.DataBean.TrackerBean> trackerBeans = bean.getTrackers();
                        List<GrabTraceFinishBean.ChildBean> childBeans = new ArrayList<>();
                        List<GrabTraceFinishBean.TrackerBean> trackerBeanList = new ArrayList<>();
                        // Each fugitive is copied field by field into a ChildBean, and
                        // maxTeamTrackers is always set to 0.
                        for (GrabTraceFinishBeanNew.DataBean.FugitivesBean bean1: fugitivesBeans) {
                            GrabTraceFinishBean.ChildBean childBean = new GrabTraceFinishBean.ChildBean();
                            childBean.setImage(bean1.getImage());
                            childBean.setName(bean1.getName());
                            childBean.setOid(bean1.getOid());
                            childBean.setUserId(bean1.getUserId());
                            childBean.setStatus(bean1.getStatus());
                            childBean.setCountTrackers(bean1.getCountTrackers());
                            childBean.setMaxTeamTrackers(0);
                            childBean.setCatchUserId(bean1.getCatchUserId());
                            childBean.setCatchName(bean1.getCatchName());
                            childBean.setCatchImage(bean1.getCatchImage());
                            childBeans.add(childBean);
                        }
                        // Trackers keep only their image, name, oid and user id.
                        for (GrabTraceFinishBeanNew.DataBean.TrackerBean bean2 : trackerBeans) {
                            GrabTraceFinishBean.TrackerBean trackerBean = new GrabTraceFinishBean.TrackerBean();
                            trackerBean.setImage(bean2.getImage());
                            trackerBean.setName(bean2.getName());
                            trackerBean.setOid(bean2.getOid());
                            trackerBean.setUserId(bean2.getUserId());
                            trackerBeanList.add(trackerBean);
                        }
                        grabTraceFinishBean.setChildBeanList(childBeans);
                        grabTraceFinishBean.setTrackerBeanList(trackerBeanList);
                        dataList.add(grabTraceFinishBean);
                    }
                    // Each success builds a new adapter from the full dataList with the trip,
                    // team, trace type and creation type, replacing the old adapter instead of
                    // updating it.
                    recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
                    adapter = new GrabInfectTraceFinishAdapter(dataList,getActivity(),mTrip,myTeam,traceType,mCreatedType);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerview.setLayoutManager(linearLayoutManager);
                    recyclerview.setAdapter(adapter);
                }
            }
        }

        @Override
        public void onBadNetwork(String flagTag) {

        }
    };
}
