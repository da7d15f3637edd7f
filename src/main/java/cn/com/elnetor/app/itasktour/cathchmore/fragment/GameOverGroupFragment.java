/*
 * Shows the end-of-game grouping for one trip as two lists, fugitives and trackers, both built
 * from one finishTripTeam response. onCreate reads the arguments packed by newInstance, registers
 * with EventBus and sends the first request. onCreateView only binds the title and the two lists.
 * The EventBus handlers for rule breaks, catches, escapes, safe-area closure, new members,
 * trip-end refresh and game over send the same request through the shared listener, some only when
 * the event's trip matches. Each successful response rebuilds both adapters, their headers and
 * their click listeners, which open GrabGameOverPersonDetailActivity for the chosen person.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverPersonDetailActivity;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GameOverGroupFugitiveAdapter;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GameOverGroupTrackerAdapter;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameOverFinishEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameOverGroupBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.TripEndRefreshEvent;
import cn.com.elnetor.app.itasktour.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewFugitiverClickGoInEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 *   比赛分组
 */
public class GameOverGroupFragment extends Fragment {

    /**
     * Keys for the argument Bundle; the first four are also reused as extra keys in the intents
     * sent to the detail screen.
     */
    private static final String ARG_TRIP_BEAN = "ARG_TRIP_BEAN";
    private static final String ARG_TEAM_INFO_BEAN = "ARG_TEAM_INFO_BEAN";
    private static final String ARG_TRACE_TYPE = "ARG_TRACE_TYPE";
    private static final String ARG_CREATED_TYPE = "ARG_CREATED_TYPE";
    private static final String ARG_TEAM_ID = "ARG_TEAM_ID";
    private static final String ARG_TEAM_SUMMARY = "ARG_TEAM_SUMMARY";
    /**
     * Trip read from the arguments; most handlers return early when it is null, and its play mode
     * type picks between zombie and normal labels.
     */
    private TripBean mTrip;

    /**
     * Team of the viewer; its id is compared with each event's team id only to decide whether a
     * toast is shown.
     */
    private TeamInfoBean myTeam;

    private int traceType;

    private int mCreatedType ;

    /**
     * Team id sent with the trip id in every finishTripTeam request; it comes from the arguments,
     * separately from myTeam.
     */
    private long teamId;
    private TraceTeamTripSummary traceTeamTripSummary ;
    /**
     * Holds the delayed refetch posted by gameOverFinishEvent; onDestroy drops anything still
     * pending.
     */
    private final Handler mHandler = new Handler();

    /**
     * Both lists get layout managers that refuse vertical scrolling, so each list does not scroll
     * on its own.
     */
    private RecyclerView fugitiveRec;
    private RecyclerView trackerRec;

    /**
     * Each successful response creates new adapters and replaces these references.
     */
    private GameOverGroupFugitiveAdapter fugitiveAdapter ;
    private GameOverGroupTrackerAdapter trackerAdapter ;
    private TextView titleTv ;


    /**
     * All data reaches the fragment through the arguments set in newInstance, because the
     * framework re-creates fragments through this constructor.
     */
    public GameOverGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the trip, team, trace type, creation type and team id under the ARG_ keys; onCreate
     * reads them back. trip and team must be Parcelable.
     */
    public static GameOverGroupFragment newInstance(TripBean trip, TeamInfoBean team, int traceType, int createdType, long teamId) {
        GameOverGroupFragment fragment = new GameOverGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TRIP_BEAN,trip);
        args.putParcelable(ARG_TEAM_INFO_BEAN,team);
        args.putInt(ARG_TRACE_TYPE,traceType);
        args.putInt(ARG_CREATED_TYPE,createdType);
        args.putLong(ARG_TEAM_ID,teamId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles a rule-break event. It returns with no toast and no refetch when the fugitive is
     * missing or the username is null, the text "null", or empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BreakRuleEvent(GrabBreakRuleEvent successEvent){
        GrabBreakRuleEvent.ActiondataBean actiondata = successEvent.getActiondata();
        if(actiondata.getFugitive() == null){
            return ;
        }
        if(actiondata.getFugitive().getUsername()==null || actiondata.getFugitive().getUsername().equals("null")
                || actiondata.getFugitive().getUsername().equals("")){
            return ;
        }
        if(mTrip == null){
            return ;
        }
        long tripId = mTrip.getId();
        long myTeamId = myTeam.getId();
        // The toast appears only for the same trip and another team. Example: trip 7, event team
        // 3, myTeam 5 gives a toast and a refetch; event team 5 gives only the refetch.
        if(tripId==successEvent.getTripid()&&myTeamId!=successEvent.getTeamid()){
            String imagePath = CommonUtil.getImagePath(actiondata.getFugitive().getAvatar(), null, 0);
            XToastUtil.showFigutiveBreakRuleToast(getActivity(),imagePath,actiondata.getFugitive().getUsername(),actiondata.getFugitive().getOid());
        }
        // The refetch depends only on the trip id, so events from the viewer's own team still
        // refresh the lists.
        if(successEvent.getTripid() == mTrip.getId().longValue()){
            HttpRequestHelper.getInstance().finishTripTeam(mTrip.getId(),teamId,listener);
        }
    }

    /**
     * Ignores the event's contents; any game-over finish schedules one delayed refetch for the
     * current trip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOverFinishEvent(GameOverFinishEvent  gameOverFinishEvent){
        if(mTrip == null){
            return ;
        }
        // The handler is bound to the main looper; the refetch happens 2000 ms after the event,
        // and a pending runnable is removed in onDestroy.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's looper and reads mTrip and teamId as they are when it
                // runs, not when the event arrived.
                HttpRequestHelper.getInstance().finishTripTeam(mTrip.getId(),teamId,listener);
            }
        },2000);
    }

    /**
     * Registration here pairs with unregister in onDestroy, so events are received from fragment
     * creation to destruction, not only while the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mTrip = getArguments().getParcelable(ARG_TRIP_BEAN);
            myTeam = getArguments().getParcelable(ARG_TEAM_INFO_BEAN);
            traceType = getArguments().getInt(ARG_TRACE_TYPE);
            mCreatedType = getArguments().getInt(ARG_CREATED_TYPE);
            // A missing team id reads as 0, since Bundle.getLong returns 0 for an absent key.
            teamId = getArguments().getLong(ARG_TEAM_ID);
        }
        /*
            1. 通过接口获取小队追踪摘要信息，获得变异者/逃亡者
         */
        HttpRequestHelper.getInstance().finishTripTeam(mTrip.getId(),teamId,listener);



    }

    /**
     * Binds the title and the two lists. Adapters are attached later, when the first response
     * arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game_over_group, container, false);
        titleTv = view.findViewById(R.id.titleTv);
        fugitiveRec = view.findViewById(R.id.fugitiveRec);
        trackerRec = view.findViewById(R.id.trackerRec);
        // Overrides canScrollVertically to false, so this list does not scroll by itself.
        fugitiveRec.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Same non-scrolling layout manager for the tracker list.
        trackerRec.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        return view ;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message, including a delayed refetch
        // from gameOverFinishEvent, before EventBus stops delivering events.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     *  获取安全区关闭事件
     * @param successEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void safeAreaClosed(SafeAreaClosedEvent successEvent){
        // Refetches on any safe-area closure without comparing trip ids; only a null trip stops
        // it.
        if(mTrip == null){
            return ;
        }
        HttpRequestHelper.getInstance().finishTripTeam(mTrip.getId(),teamId,listener);
    }


    /**
     *  接收到新的逃亡者加入小队的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitiverClickGoIn(NewFugitiverClickGoInEvent newFugitiverClickGoInEvent){
        // A new fugitive joining causes a full refetch, so the new member shows up in the rebuilt
        // fugitive list.
        if(mTrip == null){
            return ;
        }
        HttpRequestHelper.getInstance().finishTripTeam(mTrip.getId(),teamId,listener);
    }


    /**
     *  接收到新的 追踪者加入小队的事件
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTrackerClickGoIn(NewTrackerClickGoInEvent newTrackerClickGoInEvent){
        // Same refetch for a new tracker; both adapters are rebuilt from the response.
        if(mTrip == null){
            return ;
        }
        HttpRequestHelper.getInstance().finishTripTeam(mTrip.getId(),teamId,listener);
    }


    /**
     *  逃亡者被抓捕（变异模式下为被感染）事件
     * @param successEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(GrabTraceCatchUserEvent successEvent){
        // Uses the same fugitive and username filter as the rule-break handler, and the same toast
        // and refetch conditions.
        GrabTraceCatchUserEvent.ActiondataBean actiondata = successEvent.getActiondata();
        if(actiondata.getFugitive() == null){
            return ;
        }
        if(actiondata.getFugitive().getUsername()==null || actiondata.getFugitive().getUsername().equals("null")
                || actiondata.getFugitive().getUsername().equals("")){
            return ;
        }
        if(mTrip == null){
            return ;
        }
        long tripId = mTrip.getId();
        long myTeamId = myTeam.getId();
        if(tripId==successEvent.getTripid()&&myTeamId!=successEvent.getTeamid()){
            String imagePath = CommonUtil.getImagePath(actiondata.getFugitive().getAvatar(), null, 0);
            // The mode check ignores case, so "Zombie" or "ZOMBIE" also picks the infection toast
            // instead of the caught toast.
            if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                XToastUtil.showInfectFugitiveCaughtToast(getActivity(),imagePath,actiondata.getFugitive().getUsername(),actiondata.getFugitive().getOid());
            }else{
                XToastUtil.showFigutiveCaughtToast(getActivity(),imagePath,actiondata.getFugitive().getUsername(),actiondata.getFugitive().getOid());
            }
        }
        // Refetches for the matching trip whether or not the catch came from the viewer's team.
        if(successEvent.getTripid() == mTrip.getId().longValue()){
            HttpRequestHelper.getInstance().finishTripTeam(mTrip.getId(),teamId,listener);
        }
    }


    /**
     *  更新成员列表
     *  @param tripEndRefreshEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tripEndRefreshEvent(TripEndRefreshEvent tripEndRefreshEvent){
        // Refetches on every trip-end refresh event without looking at its contents.
        if(mTrip == null){
            return ;
        }
        HttpRequestHelper.getInstance().finishTripTeam(mTrip.getId(),teamId,listener);
    }
    /**
     *  逃亡者完成逃脱事件
     *  @param successEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(GrabTraceFinishScapeEvent successEvent){
        // Escape events follow the same pattern: filter the fugitive, toast for other teams on
        // this trip, then refetch for this trip.
        GrabTraceFinishScapeEvent.ActiondataBean actiondata = successEvent.getActiondata();
        if(actiondata.getFugitive() == null){
            return;
        }
        if(actiondata.getFugitive().getUsername()==null || actiondata.getFugitive().getUsername().equals("null")
                || actiondata.getFugitive().getUsername().equals("")){
            return ;
        }
        if(mTrip == null){
            return ;
        }
        long tripId = mTrip.getId();
        long myTeamId = myTeam.getId();
        if(tripId==successEvent.getTripid()&&myTeamId!=successEvent.getTeamid()){
            String imagePath = CommonUtil.getImagePath(actiondata.getFugitive().getAvatar(), null, -1);
            XToastUtil.showFigutiveEscapeToast(getActivity(),imagePath,actiondata.getFugitive().getUsername(),actiondata.getFugitive().getOid());
        }
        if(successEvent.getTripid() == mTrip.getId().longValue()){
            HttpRequestHelper.getInstance().finishTripTeam(mTrip.getId(),teamId,listener);
        }
    }

    /**
     * Parses the whole response with Gson and builds the fugitive list. It reads getData and
     * getFugitives directly, so the response must contain both.
     */
    private void initFugitiveData(String result){
        GameOverGroupBean groupBean = new Gson().fromJson(result,GameOverGroupBean.class);
        List<GameOverGroupBean.DataDTO.FugitivesDTO> fugitivesDTOList = groupBean.getData().getFugitives();
        if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
            titleTv.setVisibility(View.VISIBLE);
            if(fugitivesDTOList.size() == 0){
                titleTv.setVisibility(View.GONE);
            }else{
                for(GameOverGroupBean.DataDTO.FugitivesDTO fugitivesDTO : fugitivesDTOList){
                    if(fugitivesDTO.getStatus() == 0){
                        break;
                    }
                }
                titleTv.setVisibility(View.GONE);
            }
        }else{
            titleTv.setVisibility(View.GONE);
        }
        // The adapter gets the play mode type along with the list.
        fugitiveAdapter = new GameOverGroupFugitiveAdapter(getActivity(),mTrip.getTracePlayModelType(),fugitivesDTOList);
        // The survivor count is the length of the fugitive list, whatever each entry's status.
        // Example: 3 fugitives in group A give "生存3人" under "逃亡者（A组）".
        View fugitiveView = getHeaderView("逃亡者（" + groupBean.getData().getDes() + "组）","生存"+fugitivesDTOList.size()+"人",fugitiveRec);
        // The header goes in at index 0, above the rows.
        fugitiveAdapter.addHeaderView(fugitiveView,0);
        fugitiveRec.setAdapter(fugitiveAdapter);
        // The empty layout repeats the group label and count, so an empty list still shows its
        // heading, with "生存0人".
        fugitiveAdapter.setEmptyView(R.layout.game_over_infect_fugitive_empty_layout);
        View emptyView = fugitiveAdapter.getEmptyLayout();
        TextView groupTv = emptyView.findViewById(R.id.groupTv);
        TextView survivalTv = emptyView.findViewById(R.id.survivalTv);
        groupTv.setText("逃亡者（" + groupBean.getData().getDes() + "组）");
        survivalTv.setText("生存"+fugitivesDTOList.size()+"人");

		// A row tap opens the detail screen with trace type 1 for a fugitive. It also passes the
		// fugitive's status and spend time.
		fugitiveAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Intent intent = new Intent(getContext(),GrabGameOverPersonDetailActivity.class);
                intent.putExtra(ARG_TRIP_BEAN,mTrip);
                intent.putExtra(ARG_TEAM_INFO_BEAN,myTeam);
                intent.putExtra(ARG_TRACE_TYPE,1);
                intent.putExtra(ARG_CREATED_TYPE,mCreatedType);
                // The clicked item is fetched from the adapter passed to the listener, which is
                // the one created in this call.
                GameOverGroupBean.DataDTO.FugitivesDTO fugitivesDTO = (GameOverGroupBean.DataDTO.FugitivesDTO) adapter.getItem(position);
                intent.putExtra("name",fugitivesDTO.getName());
                intent.putExtra("oid",fugitivesDTO.getOid());
                intent.putExtra("avatar",fugitivesDTO.getImage());
                intent.putExtra("status",fugitivesDTO.getStatus());
                intent.putExtra("time",fugitivesDTO.getSpendTime());
                intent.putExtra("userId",fugitivesDTO.getUserId());
                startActivity(intent);
            }
        });

    }

    /**
     * Parses the same response again and builds the tracker list.
     */
    private void initTrackerData(String result){
        GameOverGroupBean groupBean = new Gson().fromJson(result,GameOverGroupBean.class);
        // The infection count is the number of distinct caught user ids across all trackers.
        // Example: tracker A caught users 4 and 9 and tracker B caught 9, so the set is {4, 9} and
        // the label reads "感染2人".
        Set<Integer> infectUserIds = new HashSet<>();
        List<GameOverGroupBean.DataDTO.TrackersDTO> trackersDTOList = groupBean.getData().getTrackers();
        for(GameOverGroupBean.DataDTO.TrackersDTO trackersDTO : trackersDTOList){
            List<GameOverGroupBean.DataDTO.FugitivesDTO>  infectPersonList = trackersDTO.getCatches();
            // Trackers with a null or empty catches list add nothing to the count.
            if(infectPersonList != null && infectPersonList.size() > 0){
                for(GameOverGroupBean.DataDTO.FugitivesDTO infectPerson : infectPersonList){
                    infectUserIds.add(infectPerson.getUserId().intValue());
                }
            }
        }
        // Unlike the fugitive adapter, this one takes the list before the play mode type.
        trackerAdapter = new GameOverGroupTrackerAdapter(getActivity(),trackersDTOList,mTrip.getTracePlayModelType());
        View trackerView = getTrackerHeaderView(groupBean.getData().getDes(),"感染"+infectUserIds.size()+"人",trackerRec);
        trackerAdapter.addHeaderView(trackerView,0);
        // The empty view is set before the adapter is attached, and reads "无追踪者".
        trackerAdapter.setEmptyView(getEmptyView("无追踪者", trackerRec));
        trackerRec.setAdapter(trackerAdapter);

		// A row tap opens the detail screen with trace type 2 and the tracker's catch count.
		trackerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Intent intent = new Intent(getContext(),GrabGameOverPersonDetailActivity.class);
                intent.putExtra(ARG_TRIP_BEAN,mTrip);
                intent.putExtra(ARG_TEAM_INFO_BEAN,myTeam);
                intent.putExtra(ARG_TRACE_TYPE,2);
                intent.putExtra(ARG_CREATED_TYPE,mCreatedType);
                GameOverGroupBean.DataDTO.TrackersDTO trackersDTO = (GameOverGroupBean.DataDTO.TrackersDTO) adapter.getItem(position);
                intent.putExtra("name",trackersDTO.getName());
                intent.putExtra("oid",trackersDTO.getOid());
                intent.putExtra("avatar",trackersDTO.getImage());
                // The catch count sent is the size of this tracker's catches list, or 0 when it is missing.
                intent.putExtra("catchNum",trackersDTO.getCatches() == null ? 0 : trackersDTO.getCatches().size());
                intent.putExtra("userId",trackersDTO.getUserId());
                startActivity(intent);
            }
        });

        // Only taps on the catchPerson child view open the detail screen. Unlike a row tap, this
        // intent carries no oid.
        trackerAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if(view.getId() == R.id.catchPerson){
                    Intent intent = new Intent(getContext(),GrabGameOverPersonDetailActivity.class);
                    intent.putExtra(ARG_TRIP_BEAN,mTrip);
                    intent.putExtra(ARG_TEAM_INFO_BEAN,myTeam);
                    intent.putExtra(ARG_TRACE_TYPE,2);
                    intent.putExtra(ARG_CREATED_TYPE,mCreatedType);
                    GameOverGroupBean.DataDTO.TrackersDTO trackersDTO = (GameOverGroupBean.DataDTO.TrackersDTO) adapter.getItem(position);
                    intent.putExtra("name",trackersDTO.getName());
                    intent.putExtra("avatar",trackersDTO.getImage());
                    intent.putExtra("catchNum",trackersDTO.getCatches() == null ? 0 : trackersDTO.getCatches().size());
                    intent.putExtra("userId",trackersDTO.getUserId());
                    startActivity(intent);
                }
            }
        });

    }
    /**
     * Inflates the fugitive header. The survivor count is shown only in zombie mode; in other
     * modes only the group label is visible.
     */
    private View getHeaderView(String groupName,String survivalName,RecyclerView recyclerView){
        View view = getLayoutInflater().inflate(R.layout.game_over_group_head_layout,recyclerView,false);
        TextView headText = view.findViewById(R.id.headText);
        TextView survivalTv = view.findViewById(R.id.survivalTv);
        if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
            survivalTv.setVisibility(View.VISIBLE);
            survivalTv.setText(survivalName);
        }else{
            survivalTv.setVisibility(View.GONE);
        }
        headText.setText(groupName);
        return view;
    }

    // 标题显示组别
    private View getTrackerHeaderView(String groupName,String catchNum,RecyclerView recyclerView){
        // In zombie mode the header reads "变异者（A组）" for group A and shows the infection count.
        // Otherwise it reads "追踪者（A组）" and the count is hidden.
        View view = getLayoutInflater().inflate(R.layout.game_over_group_tracker_head_layout,recyclerView,false);
        TextView headText = view.findViewById(R.id.headText);
        TextView infectTv = view.findViewById(R.id.infectTv);
        if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
            infectTv.setVisibility(View.VISIBLE);
            infectTv.setText(catchNum);
            headText.setText("变异者" + "（" + groupName + "组）");
        }else{
            infectTv.setVisibility(View.GONE);
            headText.setText("追踪者" + "（" + groupName + "组）");
        }
        return view;
    }


    /**
     * Inflates the tracker empty view with its parent passed but not attached, and sets the given
     * text.
     */
    private View getEmptyView(String text, RecyclerView recyclerView){
        View view = getLayoutInflater().inflate(R.layout.game_over_group_tracker_empty_layout,recyclerView,false);
        TextView headText = view.findViewById(R.id.headText);
        headText.setText(text);
        return view;
    }


    /**
     * One callback is shared by every finishTripTeam request here. Empty onRequest, onError and
     * onBadNetwork bodies mean a failed request leaves the lists as they were.
     */
    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onRequest(String url, boolean showLoading, boolean hasCache) {

        }

        @Override
        public void onSuccess(String result, String url, int target) {
            // Only responses whose URL contains finishTripTeamUrl rebuild the lists; both builders
            // parse the same result string.
            if(url.contains(HttpRequestHelper.finishTripTeamUrl)){
                initFugitiveData(result);
                initTrackerData(result);
            }
        }

        @Override
        public void onError(String errorString, String url, int target) {

        }

        @Override
        public void onBadNetwork(String url) {

        }
    };


}
