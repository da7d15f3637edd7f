/*
 * Keeps a message socket alive through MessageSyncService2 and turns the frames it pushes into
 * greenDAO writes, EventBus events and callbacks to registered ServiceMessageListener objects.
 * Frames arrive in onMessage, which maps each destination to a numeric handler code and posts the
 * raw body to the handler. handleMessage then parses the JSON on the main thread, stores task,
 * team, relation and jammer data, and forwards results through dispatchBean or
 * dispatchServiceMessage. Two timers share that handler: code 392 sends a heartbeat about every 5
 * seconds, and code 390 reconnects unless server ticks keep pushing it back. The trips named in
 * the heartbeat come from the HTTP callbacks in onSuccess, and registerReceivers, run on every
 * bind or start, connects the socket while the user is logged in.
 */
package cn.com.elnetor.app.itasktour.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.Finishjammer;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameEndBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabLockFugitivesEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabMsgToTracker;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabNewTrackerJoinEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabRescue;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceMineEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceRepairEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUseMineTraceMine;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUserMineEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.NewGrabTraceGroupJoinEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.TripEndRefreshEvent;
import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.GameTeamList;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageRelationData;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.NormalMessageBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripEndEvent;
import cn.com.elnetor.app.itasktour.funbase.TripTeamFinishEvent;
import cn.com.elnetor.app.itasktour.funbase.UseMineTraceMine;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MsgToTracker;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewFugitiverClickGoInEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTraceGroupJoinEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TracetripteamfinishEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammerEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UserMineEvent;
import cn.com.elnetor.app.itasktour.message.MessageActivity;
import cn.com.elnetor.app.itasktour.receiver.BluetoothConnectionReceiver;
import cn.com.elnetor.app.itasktour.receiver.NotificationCallback;
import cn.com.elnetor.app.itasktour.receiver.NotificationReceiver;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.FileDownloader;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.VoiceUploader;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import cn.com.elnetor.app.itasktour.notification.MessageNotification;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import cn.com.elnetor.app.itasktour.service.ServiceMessageListener;

/**
 * 游戏全局的socket连接服务，用于接收来自服务器推送的消息，并转发到指定的listener的onServiceMessage()回调中，同时定时发送心跳消息。
 */
public class MessageSyncService extends Service implements MessageSyncService2.MessageSyncListener, ApiCallback {

    /**
     * Log tag for the SEND and RECEIVE lines written in onEchoSent and onMessage.
     */
    private final String TAG = MessageSyncService.class.getName();

    /**
     * Assigned in registerReceivers, not in onCreate, so it stays null until the service has been
     * bound or started at least once; nothing in this class resets it in onDestroy.
     */
    private static MessageSyncService instance;

    /**
     * Receives bean and Message callbacks as well as location fixes, called in list order;
     * addListener does not check for duplicates, so a listener added twice is called twice.
     */
    private List<ServiceMessageListener> listeners = new ArrayList<>();
    /**
     * Trips whose team data goes into each heartbeat; null until onSuccess or addTrip creates it,
     * and replaced wholesale by the trip-list response.
     */
    private List<TripBean> tripList;

    private NotificationReceiver notificationReceiver;
    /**
     * Stored together with activity by bindActivity.
     */
    private NotificationCallback activityReceiver;
    private BluetoothConnectionReceiver bluetoothReceiver;
    /**
     * Read by stopAlert, which stops the stream held in soundStreamId only while this is non-null.
     */
    private SoundPool soundPool;
    private Activity activity;
    /**
     * Recreated by resetDisposables on every onCreate.
     */
    private CompositeDisposable disposables;

    /**
     * Wall-clock time of the last frame handled by onMessage, whatever its destination; 0 means
     * nothing has arrived since the socket opened, and that value turns off the stale-connection
     * check in onEchoSent.
     */
    private long lastTickTime;

    private String logFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "iTasktour_Message" + File.separator + "message.log";

    // 定义处理消息的handler
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Runs on the looper of the thread that created the service, the main thread for a
        // Service, so every database write and listener callback below happens there one message
        // at a time, in posting order. Cases that end in return skip super.handleMessage; cases
        // that end in break reach it.
        @SuppressLint("CheckResult")
        @Override
        public void handleMessage(Message msg) {
            // Logs the raw payload before any parsing, so a body that later fails to parse still
            // shows up in the log.
            if (msg.obj != null)
                LogUtils.e(msg.obj);
            // Shared by the cases that finish with dispatchBean; it stays null when Gson parsing
            // throws, and dispatchBean then does nothing.
            MessageBaseBean bean = null;
            switch (msg.what) {
                // Reconnect timer: scheduled 1 s after onClosed, and 30 s after onOpened or each
                // accepted server tick, which keeps pushing it back while ticks keep arriving.
                case 390:
                    reconnectSocket();
                    break;
                case 391:
                    // 离线消息批量处理
                    try {
                        // A batch of messages that queued up while the client was away, delivered
                        // as one JSON array; each element's type field picks the same handling as
                        // the matching live queue destination.
                        JSONArray offlineArray = new JSONArray((String) msg.obj);
                        // The whole loop sits inside one try, so an exception on any element stops
                        // processing, and the elements after a bad one are lost.
                        for (int index = 0; index < offlineArray.length(); index++) {
                            JSONObject offlineJson = offlineArray.getJSONObject(index);
                            String type = offlineJson.optString("type", "");
                            if (type.equals("TEAM")) {
                                // Unlike the live TEAM case, createtime is not set here, so the
                                // stored row keeps whatever time the JSON supplied.
                                MessageTeamBean teamBean = TasktourApplication.getGson().fromJson(offlineJson.toString(), MessageTeamBean.class);
                                teamBean.parser();
                                if (teamBean.getNeedShow()) {
                                    teamBean.setIsread(false);
                                    DBHelper.getInstance().getSession().getMessageTeamBeanDao().insert(teamBean);
                                }
                                // A tripfinish message marks the trip over locally, creating a
                                // UserLocalData row keyed by tripid when none exists yet, so the
                                // flag survives even for a trip never stored before.
                                if (teamBean.getAction().equals("tripfinish")) {
                                    org.greenrobot.greendao.AbstractDao localDataDao = DBHelper.getInstance().getSession().getUserLocalDataDao();
                                    UserLocalData localData = (UserLocalData) localDataDao.load(teamBean.getTripid());
                                    if (localData == null) {
                                        UserLocalData newLocalData = new UserLocalData();
                                        newLocalData.setTripid(teamBean.getTripid());
                                        newLocalData.setIsTripOver(true);
                                        localDataDao.insert(newLocalData);
                                    } else {
                                        localData.setIsTripOver(true);
                                        localDataDao.update(localData);
                                    }
                                }
                            } else if (type.equals("TASK")) {
                                // Upsert by tripid: insert when no row with this key exists,
                                // otherwise overwrite it with the incoming values.
                                UserLocalData localData = TasktourApplication.getGson().fromJson(offlineJson.toString(), UserLocalData.class);
                                org.greenrobot.greendao.AbstractDao localDataDao = DBHelper.getInstance().getSession().getUserLocalDataDao();
                                if (localDataDao.load(localData.getTripid()) == null) {
                                    localDataDao.insert(localData);
                                } else {
                                    localDataDao.update(localData);
                                }
                            } else if (type.equals("RELATION")) {
                                MessageRelationData relationData = TasktourApplication.getGson().fromJson(offlineJson.toString(), MessageRelationData.class);
                                relationData.parser();
                                // Relations whose parsed message is null are dropped and never
                                // stored.
                                if (relationData.getMessage() != null) {
                                    DBHelper.getInstance().getSession().getMessageRelationDataDao().insert(relationData);
                                }
                            } else if (type.equals("TRACE")) {
                                // TRACE and INFO items are posted back to this handler instead of
                                // being handled inline, so they run as cases 401 and 397 only
                                // after the whole array has been handled.
                                Message traceMsg = handler.obtainMessage(401);
                                traceMsg.obj = offlineJson.toString();
                                handler.sendMessage(traceMsg);
                            } else if (type.equals("INFO")) {
                                Message infoMsg = handler.obtainMessage(397);
                                infoMsg.obj = offlineJson.toString();
                                handler.sendMessage(infoMsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 392:
                    // With no trips the heartbeat body is the plain string user-<id>. Otherwise a
                    // JSON object with type 0 and the team fields is built for each trip, and each
                    // one overwrites middleMsg, so the last non-null trip in the list is what goes
                    // out: for trips A, null, B, the JSON for B is sent.
                    String middleMsg = "user-" + UserInfoBean.getMyInfo().getId();
                    if (tripList != null && tripList.size() > 0) {
                        JSONObject tickJson;
                        for (TripBean trip : tripList) {
                            tickJson = new JSONObject();
                            if (trip == null)
                                continue;
                            try {
                                tickJson.put("type", 0);
                                tickJson.put("teamid", trip.getMyTeamId());
                                // A trip whose team has not been loaded yet, see the teams branch
                                // of onSuccess, sends an empty team name and isleader false.
                                tickJson.put("teamname", trip.getMyTeam() != null ? trip.getMyTeam().getName() : "");
                                tickJson.put("tripid", trip.getId());
                                if(trip.getMyTeam() != null){
                                    tickJson.put("isleader", trip.getMyTeam().amILeader());
                                }else {
                                    tickJson.put("isleader", false);
                                }
                                middleMsg = tickJson.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Sent on every run, whatever the connection state. The next run is queued 5 s
                    // later, and onEchoSent re-queues it on each echo; both places remove a
                    // pending 392 first, so at most one is waiting at a time.
                    MessageSyncService2.getInstance().sendMessage("/app/tick", middleMsg);
                    handler.removeMessages(392);
                    handler.sendEmptyMessageDelayed(392, 5 * 1000);
                    break;
                case 394:
                    try {
                        // Task progress: stored by tripid as insert or update, then forwarded to
                        // listeners even if the database step threw, as long as Gson parsing
                        // succeeded.
                        bean = TasktourApplication.getGson().fromJson((String) msg.obj, UserLocalData.class);
                        org.greenrobot.greendao.AbstractDao localDataDao = DBHelper.getInstance().getSession().getUserLocalDataDao();
                        UserLocalData localData = (UserLocalData) localDataDao.load(((UserLocalData) bean).getTripid());
                        if (localData == null) {
                            // The parsed bean is written in both branches; the loaded row only
                            // decides between insert and update.
                            localDataDao.insert(bean);
                        } else {
                            localDataDao.update(bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dispatchBean(bean);
                    return;
                case 395:
                    try {
                        // Live team message: parsed, and if it should be shown, stamped with the
                        // local receive time and stored as unread before dispatch.
                        bean = TasktourApplication.getGson().fromJson((String) msg.obj, MessageTeamBean.class);
                        ((MessageTeamBean) bean).parser();
                        if (((MessageTeamBean) bean).getNeedShow()) {
                            ((MessageTeamBean) bean).setCreatetime(new Date());
                            ((MessageTeamBean) bean).setIsread(false);
                            DBHelper.getInstance().getSession().getMessageTeamBeanDao().insert((MessageTeamBean) bean);
                        }
                        if (((MessageTeamBean) bean).getAction().equals("tripfinish")) {
                            // 行程结束后更新本地数据库
                            org.greenrobot.greendao.AbstractDao localDatasDao = DBHelper.getInstance().getSession().getUserLocalDataDao();

                            UserLocalData localData = (UserLocalData) localDatasDao.load(((MessageTeamBean) bean).getTripid());
                            if (localData == null) {
                                localData = new UserLocalData();
                                localData.setTripid(((MessageTeamBean) bean).getTripid());
                                localData.setIsTripOver(true);
                                localDatasDao.insert(localData);
                            } else {
                                localData.setIsTripOver(true);
                                localDatasDao.update(localData);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dispatchBean(bean);
                    return;
                case 396:
                    try {
                        // Relation messages are stored with the local receive time and dispatched
                        // only when parser() yields a message; otherwise listeners hear nothing.
                        bean = TasktourApplication.getGson().fromJson((String) msg.obj, MessageRelationData.class);
                        ((MessageRelationData) bean).parser();
                        if (((MessageRelationData) bean).getMessage() != null) {
                            ((MessageRelationData) bean).setCreatetime(new Date());
                            DBHelper.getInstance().getSession().getMessageRelationDataDao().insert((MessageRelationData) bean);
                            dispatchBean(bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 397:
                    String actionMsg = null;
                    try {
                        // An INFO body either carries an actiondata object, which becomes a
                        // trip-end or team-finish EventBus event, or a msg text whose type picks
                        // listener code 10019 for offline or 10021 for team-finish.
                        JSONObject infoObject = new JSONObject((String) msg.obj);
                        if (infoObject.has("actiondata")) {
                            String action = infoObject.optJSONObject("actiondata").optString("action");
                            if ("tripend".equals(action)) {
                                // 行程结束
                                EventBus.getDefault().post(new TripEndEvent());
                            } else if ("tripteamfinish".equals(action)) {
                                // 行程中队伍结束
                                EventBus.getDefault().post(new TripTeamFinishEvent());
                            }
                            // Leaves the switch here, so a body that has actiondata never reaches
                            // the msg and type handling below, even if it also has those fields.
                            break;
                        }
                        actionMsg = infoObject.optString("msg");
                        String msgType = infoObject.optString("type");
                        // Nothing is sent to listeners when msg is empty or when type is empty.
                        if (!TextUtils.isEmpty(actionMsg)) {
                            Message newMsg = new Message();
                            if (!TextUtils.isEmpty(msgType)) {
                                if ("offline".equals(msgType.toString())) {
                                    newMsg.what = 10019;
                                    newMsg.obj = actionMsg;
                                } else if ("team-finish".equals(msgType.toString())) {
                                    newMsg.what = 10021;
                                    newMsg.obj = actionMsg;
                                }
                                dispatchServiceMessage(newMsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 398:
                    // The body from the /queue/DEADREALM destination is shown as a toast as it is.
                    ToastUtil.show((String) msg.obj);
                    return;
                case 399:
                    try {
                        // Location updates are parsed as UserLocalData and forwarded without being
                        // stored, unlike the TASK case 394.
                        bean = TasktourApplication.getGson().fromJson((String) msg.obj, UserLocalData.class);
                        dispatchBean(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 400:
                    try {
                        // Chat messages: only a body starting with [ is parsed, as an array, and
                        // any other body is ignored. Each item is compared with the current user's
                        // id so the user's own messages are not shown again, and the rest are
                        // marked with fromType 1.
                        String message = (String) msg.obj;
                        if (message.startsWith("[")) {
                            JSONArray normalMessageArray = new JSONArray(message);
                            for (int index = 0; index < normalMessageArray.length(); index++) {
                                JSONObject json = normalMessageArray.getJSONObject(index);
                                NormalMessageBean msgBean = TasktourApplication.getGson().fromJson(json.toString(), NormalMessageBean.class);
                                if (msgBean.getUserId() == UserInfoBean.getMyInfo().getId().longValue())
                                    // 忽略自己发的消息
                                    continue;
                                msgBean.setFromType(1);
                                // Format picks the handling. 1 is dispatched and saved at once. 2,
                                // 3 and 4 first download the file named by message and replace msg
                                // with the local path, so listeners and the database both see the
                                // local file. Any other format is dropped, and so is a download
                                // that reports a null path.
                                switch (msgBean.getFormat()) {
                                    case 1:
                                        // Dispatch comes before save here and in each download
                                        // callback, so listeners see the bean before it is in the
                                        // database.
                                        dispatchBean(msgBean);
                                        DBManager.getInsatance().saveNormalMessage(msgBean);
                                        break;
                                    case 3:
                                        FileDownloader.getInstance().queueDownload(msgBean.getMessage(), new FileDownloader.DownloadCallback() {
                                            @Override
                                            public void onDownloaded(String filePath) {
                                                if (filePath != null) {
                                                    // For format 3 the length read from the WAV file
                                                    // becomes extraInfo as text, so a value of 12 is
                                                    // stored as "12".
                                                    int duration = VoiceUploader.getWavDuration(filePath);
                                                    msgBean.setExtraInfo(duration + "");
                                                    msgBean.setMsg(filePath);
                                                    dispatchBean(msgBean);
                                                    DBManager.getInsatance().saveNormalMessage(msgBean);
                                                }
                                            }
                                        });
                                        break;
                                    case 2:
                                        FileDownloader.getInstance().queueDownload(msgBean.getMessage(), new FileDownloader.DownloadCallback() {
                                            @Override
                                            public void onDownloaded(String filePath) {
                                                if (filePath != null) {
                                                    msgBean.setMsg(filePath);

                                                    // 如果是图片获取宽高
                                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                                    opts.inJustDecodeBounds = true;
                                                    // With inJustDecodeBounds set, decodeFile reads only
                                                    // the header and allocates no bitmap; the size is
                                                    // then stored as "width,height", for example
                                                    // "640,480".
                                                    BitmapFactory.decodeFile(filePath, opts);
                                                    String extraInfo = opts.outWidth + "," + opts.outHeight;
                                                    msgBean.setExtraInfo(extraInfo);

                                                    dispatchBean(msgBean);
                                                    DBManager.getInsatance().saveNormalMessage(msgBean);
                                                }
                                            }
                                        });
                                        break;
                                    case 4:
                                        FileDownloader.getInstance().queueDownload(msgBean.getMessage(), new FileDownloader.DownloadCallback() {
                                            @Override
                                            public void onDownloaded(String filePath) {
                                                if (filePath != null) {
                                                    msgBean.setMsg(filePath);
                                                    dispatchBean(msgBean);
                                                    DBManager.getInsatance().saveNormalMessage(msgBean);
                                                }
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 401:
                    // Trace-game events: the action inside actiondata picks an event class, Gson
                    // parses the whole body into it, and the result is posted on EventBus. An
                    // action that matches no branch is ignored. Most actions match
                    // case-sensitively; the branches using equalsIgnoreCase also accept other
                    // letter cases.
                    String handleMsg = (String) msg.obj;
                    try {
                        JSONObject j = new JSONObject(handleMsg);
                        String action = j.optJSONObject("actiondata").optString("action");
                        if (action.equals("newtracker_join") || "newfugitiver_join".equals(action)) {
                            // 新追踪队成员入队或者逃逸者加入追捕者队伍时的消息
                            NewTraceGroupJoinEvent event = new Gson().fromJson(handleMsg, NewTraceGroupJoinEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("newtracker_into")) {
                            // 新追捕者点击加入按钮后的消息
                            NewTrackerClickGoInEvent event = new Gson().fromJson(handleMsg, NewTrackerClickGoInEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("newfugitive_into")) {
                            // 逃逸者点击加入按钮后的消息
                            NewFugitiverClickGoInEvent event = new Gson().fromJson(handleMsg, NewFugitiverClickGoInEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_newfugitiver_join") || action.equals("manyFugitives_newtracker_join")) {
                            //抓鬼 新追踪队员入队或者逃逸者加入追捕者队伍时的新加入消息
                            NewGrabTraceGroupJoinEvent event = new Gson().fromJson(handleMsg, NewGrabTraceGroupJoinEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_newtracker_into")) {
                            // 抓鬼 新追捕者点击加入按钮后的消息
                            GrabNewTrackerJoinEvent event = new Gson().fromJson(handleMsg, GrabNewTrackerJoinEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_newfugitive_into")) {
                            // 抓鬼 逃逸者点击加入按钮后的消息
                            GrabNewFugitiverJoinEvent event = new Gson().fromJson(handleMsg, GrabNewFugitiverJoinEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_changeLocker")) {
                            // 抓鬼 更换锁定
                            GrabLockFugitivesEvent event = new Gson().fromJson(handleMsg, GrabLockFugitivesEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_traceRepair")) {
                            // 抓鬼 修复
                            GrabTraceRepairEvent event = new Gson().fromJson(handleMsg, GrabTraceRepairEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_tracecatchuser")) {
                            // 抓鬼 追踪逮捕 队伍
                            GrabTraceCatchUserEvent event = new Gson().fromJson(handleMsg, GrabTraceCatchUserEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_tracefinishescape")) {
                            // 抓鬼 逃逸结束
                            GrabTraceFinishScapeEvent event = new Gson().fromJson(handleMsg, GrabTraceFinishScapeEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_tracefinishwrong")) {
                            // 抓鬼 追捕违规
                            GrabBreakRuleEvent event = new Gson().fromJson(handleMsg, GrabBreakRuleEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_usemine")) {
                            // 抓鬼 使用地雷
                            GrabUserMineEvent event = new Gson().fromJson(handleMsg, GrabUserMineEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_tracemine")) {
                            // 抓鬼 触发地雷
                            GrabTraceMineEvent event = new Gson().fromJson(handleMsg, GrabTraceMineEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_useminetracemine")) {
                            // 抓鬼 使用地雷并触发
                            GrabUseMineTraceMine event = new Gson().fromJson(handleMsg, GrabUseMineTraceMine.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equalsIgnoreCase("manyFugitives_msgToTracker")) {
                            // 抓鬼 消息
                            GrabMsgToTracker event = new Gson().fromJson(handleMsg, GrabMsgToTracker.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equalsIgnoreCase("manyFugitives_finish_refresh_data")) {
                            // 抓鬼 结束活动刷新数据
                            TripEndRefreshEvent event = new Gson().fromJson(handleMsg, TripEndRefreshEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("manyFugitives_usejammer")) {// 抓鬼 使用 干扰器
                            // Before the event is posted, the jammer use is saved with the
                            // device's current time as startTime and a null id; the hide timings
                            // and user fields come from the fugitive object nested in actiondata.
                            GrabUseJammerEvent event = new Gson().fromJson(handleMsg, GrabUseJammerEvent.class);
                            long time = TimeUtils.getNowMills();
                            if (event != null) {
                                UseJammer useJammer = new UseJammer();
                                useJammer.setId(null);
                                useJammer.setTripid(event.getTripid());
                                useJammer.setTeamid(event.getTeamid());
                                useJammer.setAction(event.getActiondata().getAction());
                                useJammer.setStartTime(time);
                                useJammer.setHideCooling(event.getActiondata().getFugitive().getHideCooling());
                                useJammer.setHideOver(event.getActiondata().getFugitive().getHideOver());
                                useJammer.setUserid(event.getActiondata().getFugitive().getUserid());
                                useJammer.setUsername(event.getActiondata().getFugitive().getUsername());
                                DBManager.getInsatance().saveUseJammer(useJammer);
                            }
                            EventBus.getDefault().post(event);
                        } else if (action.equalsIgnoreCase("manyFugitives_rescue")) {
                            // 抓鬼 解救
                            GrabRescue event = new Gson().fromJson(handleMsg, GrabRescue.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equalsIgnoreCase("manyFugitives_finishjammer")) {
                            // 抓鬼 干扰器结束
                            Finishjammer event = new Gson().fromJson(handleMsg, Finishjammer.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("usemine")) {
                            // 使用地雷
                            UserMineEvent event = new Gson().fromJson(handleMsg, UserMineEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("tracemine")) {
                            // 触发地雷
                            TraceMineEvent event = new Gson().fromJson(handleMsg, TraceMineEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("useminetracemine")) {
                            // 使用地雷并触发
                            UseMineTraceMine event = new Gson().fromJson(handleMsg, UseMineTraceMine.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("usejammer")) {
                            // 使用干扰器，记录干扰器使用信息
                            UseJammerEvent event = new Gson().fromJson(handleMsg, UseJammerEvent.class);
                            // Same record as the many-fugitives jammer case, but here the fields,
                            // showType included, are read directly from actiondata instead of a
                            // nested fugitive.
                            long time = TimeUtils.getNowMills();
                            if (event != null) {
                                UseJammer useJammer = new UseJammer();
                                useJammer.setId(null);
                                useJammer.setTripid(event.getTripid());
                                useJammer.setTeamid(event.getTeamid());
                                useJammer.setAction(event.getActiondata().getAction());
                                useJammer.setStartTime(time);
                                useJammer.setHideCooling(event.getActiondata().getHideCooling());
                                useJammer.setHideOver(event.getActiondata().getHideOver());
                                useJammer.setShowType(event.getActiondata().getShowType());
                                useJammer.setUserid(event.getActiondata().getUserid());
                                useJammer.setUsername(event.getActiondata().getUsername());
                                DBManager.getInsatance().saveUseJammer(useJammer);
                            }
                            EventBus.getDefault().post(event);
                        } else if (action.equals("tracecatchuser")) {
                            // 追捕逮捕
                            TraceCatchUserEvent event = new Gson().fromJson(handleMsg, TraceCatchUserEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("tracefinishescape")) {
                            // 逃逸结束
                            TraceFinishScapeEvent event = new Gson().fromJson(handleMsg, TraceFinishScapeEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("tracefinishwrong")) {
                            // 追捕违规
                            BreakRuleEvent event = new Gson().fromJson(handleMsg, BreakRuleEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equals("tracetripteamfinish")) {
                            // 追踪行程队伍结束
                            TracetripteamfinishEvent event = new Gson().fromJson(handleMsg, TracetripteamfinishEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equalsIgnoreCase("tracemine_team_not_other")) {
                            // 地雷触发队伍其他成员
                            TraceMineTeamNotTraceOtherEvent event = new Gson().fromJson(handleMsg, TraceMineTeamNotTraceOtherEvent.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equalsIgnoreCase("msgToTracker")) {
                            // 发给追捕者的消息
                            MsgToTracker event = new Gson().fromJson(handleMsg, MsgToTracker.class);
                            EventBus.getDefault().post(event);
                        } else if (action.equalsIgnoreCase("gameend")) {
                            // 游戏结束
                            GameEndBean event = new Gson().fromJson(handleMsg, GameEndBean.class);
                            EventBus.getDefault().post(event);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 300001:
                    // Result of the background time fetch started by startTimeSync; listeners
                    // receive code 10014, and the fetched date itself is not attached.
                    Date date = (Date) msg.obj;
                    Message syncMsg = new Message();
                    syncMsg.what = 10014;
                    dispatchServiceMessage(syncMsg);
                    return;
                case 10017:
                    Message netMsg = new Message();
                    // copyFrom moves what, arg1, arg2 and obj into a fresh Message. The handler's
                    // own Message is recycled after handleMessage returns, and a listener may keep
                    // the one it is given.
                    netMsg.copyFrom(msg);
                    dispatchServiceMessage(netMsg);
                    return;
                case 10011:
                    // Stops sound and vibration through stopAlert.
                    stopAlert();
                    return;
                case 10023:
                    // Shows the body text as a toast.
                    ToastUtil.show((String) msg.obj);
                    return;
            }
            // Reached by cases that end in break and by any code not listed above.
            super.handleMessage(msg);
        }
    };

    public MessageSyncService() {
    }

    /**
     * Returned by onBind, so a client in the same process can call getService and then use
     * addListener, addTrip, bindActivity and the socket methods directly.
     */
    public class LocalBinder extends Binder {
        public MessageSyncService getService() {
            return MessageSyncService.this;
        }
    }

    private void startTimeSync() {
        // The fetch runs on a new thread, and its result comes back to the main thread as handler
        // message 300001.
        new Thread(() -> fetchWebsiteTime()).start();
    }

    private void registerReceivers() {
        // Called from onBind, onStart and onStartCommand, so it can run many times. The socket
        // connect repeats on every call while logged in, but the null checks make sure each
        // receiver is created and registered only once.
        if (CommonUtil.isLogin())
            connectSocket();
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // received notifications (stored, and shown over the open screen); a tapped one is the
            // manifest's receiver's alone
            intentFilter.addAction("com.alibaba.push2.action.NOTIFICATION_RECEIVED");
            intentFilter.addAction("com.alibaba.sdk.android.push.RECEIVE");
            registerReceiver(notificationReceiver, intentFilter);
        }
        instance = this;

        if (bluetoothReceiver == null) {
            // Receives Bluetooth adapter power changes and connection-state changes.
            bluetoothReceiver = new BluetoothConnectionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, intentFilter);
        }
    }

    /**
     * 获取网站标准时间
     */
    private void fetchWebsiteTime() {
        // Runs only on the thread started by startTimeSync; the date is handed to the handler, so
        // listeners are notified on the main thread.
        Date webSiteDate = DateUtils.getWebsiteDatetime();
        Message msg = new Message();
        msg.what = 300001;
        msg.obj = webSiteDate;
        handler.sendMessage(msg);
    }

    /**
     * Sends a plain Message to every listener in order, with no type filtering and no system
     * notification.
     */
    private void dispatchServiceMessage(Message msg) {
        if (msg == null)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            ServiceMessageListener l = listeners.get(i);
            l.onServiceMessage(msg);
        }
    }

    /**
     * When no listener is registered, a bean flagged needShow becomes a system notification
     * instead. When listeners exist, a NormalMessageBean triggers one notification for each
     * listener that is not a MessageActivity, so two such listeners produce two notify calls, and
     * every listener still gets onServiceMessage.
     */
    private void dispatchBean(MessageBaseBean bean) {
        if (bean == null)
            return;
        if (listeners.size() == 0) {
            if (bean.getNeedShow()) {
                MessageNotification.notify(this, bean);
            }
        }
        for (int i = 0; i < listeners.size(); i++) {
            ServiceMessageListener l = listeners.get(i);
            if (bean instanceof NormalMessageBean) {
                if (!(l instanceof MessageActivity)) {
                    MessageNotification.notify(this, bean);
                }
            }
            l.onServiceMessage(bean);
        }
    }


    /**
     * Disposes the previous set, if any, before creating a new one, so subscriptions from an
     * earlier create do not carry over.
     */
    private void resetDisposables() {
        if (disposables != null) disposables.dispose();
        disposables = new CompositeDisposable();
    }


    @Override
    public void onClosed() {
        // Socket closed: try to reconnect in 1 s. Removing first collapses repeated close
        // callbacks into a single pending reconnect and replaces the longer 30 s watchdog.
        handler.removeMessages(390);
        handler.sendEmptyMessageDelayed(390, 1 * 1000);
    }

    @Override
    public void onEchoSent(String destination, String body) {
        // Each echoed heartbeat re-arms the next one 5 s later. If the last received frame is
        // older than 10 s, the connection is treated as stale and rebuilt: a frame at t=0 and an
        // echo at t=12 s give 12000 > 10000, so it disconnects and connects again. A lastTickTime
        // of 0, right after opening, skips the check.
        if (destination.equals("/app/tick")) {
            handler.removeMessages(392);
            handler.sendEmptyMessageDelayed(392, 5 * 1000);
            if (lastTickTime > 0 && ((System.currentTimeMillis() - lastTickTime) > 10000)) {
                MessageSyncService2.getInstance().disconnect();
                connectSocket();
            }
        }
        Log.e(TAG, "SEND:" + CommonUtil.getMsgUrl() + "  ||  " + destination + " : " + body);
    }

    @Override
    public void onMessage(String destination, String body) {
        // Routes only: each known destination maps to a handler code and the raw body is posted
        // for parsing on the handler. An unknown destination posts nothing but still refreshes
        // lastTickTime.
        Message msg = null;
        switch (destination) {
            case "/user/tick":
                // 非"1"的tick消息带有队伍信息，没有队伍时跳过
                if (!("1").equals(body)){
                    try {
                        GameTeamList gameTeamList = TasktourApplication.getGson().fromJson(body, GameTeamList.class);
                        if (gameTeamList == null || gameTeamList.getTeams() == null || gameTeamList.getTeams().size() == 0) {
                            //消息有误跳过
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.removeMessages(390);
                handler.sendEmptyMessageDelayed(390, 30 * 1000);
                break;
            case "/user/queue/LOCATION":
                msg = handler.obtainMessage(399);
                break;
            case "/user/queue/TASK":
                msg = handler.obtainMessage(394);
                break;
            case "/user/queue/TEAM":
                msg = handler.obtainMessage(395);
                break;
            case "/user/queue/RELATION":
                msg = handler.obtainMessage(396);
                break;
            case "/user/queue/INFO":
                msg = handler.obtainMessage(397);
                break;
            case "/user/queue/offline":
                msg = handler.obtainMessage(391);
                break;
            case "/user/queue/TRACE":
                msg = handler.obtainMessage(401);
                break;
            case "/queue/DEADREALM":
                msg = handler.obtainMessage(398);
                break;
        }
        if (msg != null) {
            msg.obj = body;
            handler.sendMessage(msg);
        }
        // Set after routing for every destination; this is the value onEchoSent checks against its
        // 10-second limit.
        lastTickTime = System.currentTimeMillis();
        Log.e(TAG, "RECEIVE:" + CommonUtil.getMsgUrl() + "  ||  " + destination + " : " + body);
    }

    @Override
    public void onOpened() {
        // On open, clear both timers and the last receive time, then start fresh timers. The first
        // heartbeat goes out in 5 s and the 30 s reconnect watchdog starts, to be pushed back by
        // each server tick.
        lastTickTime = 0;
        handler.removeMessages(392);
        handler.removeMessages(390);
        handler.sendEmptyMessageDelayed(390, 30 * 1000);
        handler.sendEmptyMessageDelayed(392, 5 * 1000);
    }

    public boolean addListener(ServiceMessageListener listener) {
        // Returns the result of List.add; nothing prevents the same listener from being registered
        // twice.
        return listeners.add(listener);
    }

    public void addTrip(TripBean trip) {
        // Ignores null and any trip already in the list by equals, so repeated detail responses
        // for the same trip do not add copies to the heartbeat.
        if (trip == null) return;
        if (tripList == null)
            tripList = new ArrayList<>();
        if (tripList.contains(trip)) return;
        tripList.add(trip);
    }

    /**
     * Created once by startLocation and then kept for reuse; onDestroy stops it.
     */
    private AMapLocationClient locationClient;

    /**
     * 开始连续定位，每次成功的定位结果通过 onLocationChange 分发给所有监听者
     */
    public void startLocation() {
        // Only the first successful call builds the client and its listener; later calls just
        // restart location on the existing client.
        if (locationClient == null) {
            try {
                // If the constructor throws, the method returns with locationClient still null, so
                // a later call tries again from the start.
                locationClient = new AMapLocationClient(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            AMapLocationClientOption option = new AMapLocationClientOption();
            // Asks for a new fix every 1000 ms.
            option.setInterval(1000);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // A fix with a non-zero error code is dropped, so listeners never see a failed
                    // result.
                    if (location == null || location.getErrorCode() != 0) return;
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onLocationChange(location);
                    }
                }
            });
        }
        locationClient.startLocation();
    }

    public void connectSocket() {
        // Registers this service as the socket listener before connecting, so onOpened, onMessage,
        // onEchoSent and onClosed all arrive here.
        MessageSyncService2.getInstance().setListener(this);
        MessageSyncService2.getInstance().connect();
    }

    public void disconnectSocket() {
        // Also cancels both pending timers; otherwise the 390 timer would call reconnectSocket and
        // bring the connection back after a deliberate disconnect.
        MessageSyncService2.getInstance().disconnect();
        handler.removeMessages(392);
        handler.removeMessages(390);
    }

    public boolean isConnected() {
        // Reports the connection state kept by MessageSyncService2; this service keeps no flag of
        // its own.
        return MessageSyncService2.getInstance().isConnected();
    }

    @Override
    public void onBadNetwork(String url) {
        // Any bad-network callback shows the network_bad string, whatever the URL.
        ToastUtil.show(getString(R.string.network_bad));
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding also runs registerReceivers, so a client that only binds still gets the socket
        // connected while logged in, and a new LocalBinder is returned on each bind.
        registerReceivers();
        return new LocalBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up a fresh CompositeDisposable for this service instance.
        resetDisposables();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects and clears both timers, stops location, then unregisters both receivers.
        // Each unregister is wrapped because unregisterReceiver throws when the receiver is not
        // registered.
        disconnectSocket();
        if (locationClient != null) locationClient.stopLocation();
        if (notificationReceiver != null) {
            try {
                unregisterReceiver(notificationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bluetoothReceiver != null) {
            try {
                unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String url, String string, int code) {
    }

    @Override
    public void onRequest(String url, boolean isPost, boolean cancel) {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The older start callback, also routed to registerReceivers.
        super.onStart(intent, startId);
        registerReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // An intent with the extra force set to true drops the current socket first, so the
        // registerReceivers call below opens a fresh connection.
        if (intent != null && intent.getBooleanExtra("force", false))
            disconnectSocket();


        registerReceivers();

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which is why the intent is null-checked above.
        return START_STICKY;
    }

    @Override
    public void onSuccess(String string, String url, int code) {
        // Handles three HTTP responses, chosen by URL prefix.
        if (url.startsWith("api/mobile/trips/user-trip")) {
            JSONArray array;
            try {
                // Array elements that parse to null are skipped, and once the list is built the
                // time sync is started; a JSON error leaves tripList as it was before.
                array = new JSONArray(string);
                // The tripList field is replaced by a new list holding the parsed trips.
                tripList = new ArrayList<TripBean>();
                TripBean trip = null;
                JSONObject json = null;
                for (int i = 0; i < array.length(); i++) {
                    json = array.optJSONObject(i);
                    trip = TasktourApplication.getGson().fromJson(json.toString(), TripBean.class);
                    if (trip != null) {
                        tripList.add(trip);
                    }
                }
                startTimeSync();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            // A single trip's detail is added, and its team is then requested with this service as
            // the callback, so that response comes back through the teams branch below.
            TripBean trip = TasktourApplication.getGson().fromJson(string, TripBean.class);
            addTrip(trip);
            HttpRequestHelper.getInstance().getMyTeam(trip, this);
        } else if (url.startsWith("api/mobile/teams")) {
            // The team is attached to every trip whose myTeamId equals its id, which fills
            // teamname and isleader in the next heartbeat, for example a team with id 7 updates
            // each trip with myTeamId 7.
            TeamInfoBean teamInfo = TasktourApplication.getGson().fromJson(string, TeamInfoBean.class);
            for (TripBean trip : tripList) {
                if (trip.getMyTeamId() == teamInfo.getId().longValue()) {
                    trip.setMyTeam(teamInfo);
                }
            }
        }
    }

    public void reconnectSocket() {
        // Used by the 390 timer: it re-registers this service as listener and asks
        // MessageSyncService2 to ensure a connection, instead of calling connect directly as
        // connectSocket does.
        MessageSyncService2.getInstance().setListener(this);
        MessageSyncService2.getInstance().ensureConnected();
    }

    public void removeListener(ServiceMessageListener listener) {
        // Removes the first equal entry, so a listener registered twice needs two calls.
        listeners.remove(listener);
    }

    public void bindActivity(NotificationCallback receiver, Activity activity) {
        // Expects registerReceivers to have run first, because notificationReceiver is created
        // there and used here without a null check. With a null activity or receiver, both fields
        // are still overwritten but nothing is attached.
        this.activity = activity;
        this.activityReceiver = receiver;
        if (activity != null && receiver != null) {
            notificationReceiver.attach(receiver, activity);
        }
    }

    /**
     * -1 marks that no sound stream is held.
     */
    private int soundStreamId = -1;
    /**
     * Starts at -1 and is not changed anywhere in this class.
     */
    private int stateCode = -1;
    /**
     * Cancelled by stopAlert; it stays null until something assigns it.
     */
    private Vibrator vibrator = null;

    /**
     * Stops the held sound stream and resets its id to -1; vibration is cancelled only inside that
     * branch, so it is not cancelled when soundPool is null.
     */
    public void stopAlert() {
        if (soundPool != null && soundStreamId != 0) {
            soundPool.stop(soundStreamId);
            soundStreamId = -1;
            if (vibrator != null) {
                vibrator.cancel();
            }
        }
    }

}
