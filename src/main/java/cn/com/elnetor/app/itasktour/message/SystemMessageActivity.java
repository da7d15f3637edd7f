/*
 * Shows one list that merges stored team messages and relation messages, newest first, and lets
 * the user answer team invites. initView loads both tables through the shared DBHelper session and
 * marks unread team rows read in the database. It then re-parses the relation rows, sorts the
 * shared dataList by createtime and attaches the adapter. The adapter reads dataList by position
 * and writes the user's answer into each team bean's actionResult through the DAO. An empty
 * actionResult is the state that shows the agree and reject buttons, which resetInvite restores
 * when an accept request does not complete.
 */
package cn.com.elnetor.app.itasktour.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.db.greendao.MessageRelationDataDao;
import cn.com.elnetor.app.itasktour.db.greendao.MessageTeamBeanDao;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageRelationData;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity {

    private BackTopTitleView topTitle;
    /**
     * Holds team and relation rows in one list; the adapter indexes it directly by position, so it
     * is filled and sorted before the adapter is attached.
     */
    private List<MessageBaseBean> dataList;
    private ListView messageList;
    private SystemMessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_message);

        // initView looks up views by id, so it has to run after setContentView.
        initView();
    }

    private void initView() {
        //标题栏设定
        topTitle = (BackTopTitleView) findViewById(R.id.view_message_title);
        topTitle.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                SystemMessageActivity.this.finish();
            }
        });
        messageList = (ListView) findViewById(R.id.msg_list);
        CommonUtil.setViewBackground(this, findViewById(R.id.system_msg_root), R.mipmap.game_page_background);

        MessageTeamBeanDao dao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();

        // The list is created once, and each run of initView appends rows without clearing it.
        if(dataList == null){
            dataList = new ArrayList<>();
        }
        List<MessageTeamBean> teamBeanList = dao.loadAll();
        // The same bean objects are added here and then marked read below, so the rows in dataList
        // also carry isread true.
        dataList.addAll(teamBeanList);
        //set alReadyRead true.
        for(MessageTeamBean messageTeamBean : teamBeanList){
            // Only unread rows are written back, so already-read messages cause no database
            // update.
            if(!messageTeamBean.getIsread()){
                messageTeamBean.setIsread(true);
                dao.update(messageTeamBean);
            }
        }

        MessageRelationDataDao relationDataDao = DBHelper.getInstance().getSession().getMessageRelationDataDao();
        List<MessageRelationData> relationList = relationDataDao.loadAll();
        // Title and text are not stored: rows read back fill them from their action again.
        for (MessageRelationData relationData : relationList) {
            relationData.parser();
        }
        dataList.addAll(relationList);

        // Newest first: rhs is compared with lhs, so for rows from 9:00 (lhs) and 10:00 (rhs) the
        // result is positive and the 10:00 row sorts first.
        Collections.sort(dataList, new Comparator<MessageBaseBean>() {

            @Override
            public int compare(MessageBaseBean lhs, MessageBaseBean rhs) {
                Date lhsdate = null;
                Date rhsdate = null;
                if(lhs instanceof MessageTeamBean){
                    lhsdate = ((MessageTeamBean) lhs).getCreatetime();
                }
                else if( lhs instanceof MessageRelationData){
                    lhsdate = ((MessageRelationData) lhs).getCreatetime();
                }

                if(rhs instanceof MessageTeamBean){
                    rhsdate = ((MessageTeamBean) rhs).getCreatetime();
                }
                else if(rhs instanceof MessageRelationData){
                    rhsdate = ((MessageRelationData) rhs).getCreatetime();
                }

                // A row with no createtime, or of another MessageBaseBean type, compares equal to
                // every other row.
                if(lhsdate == null || rhsdate == null)
                    return 0;

                return rhsdate.compareTo(lhsdate);
            }
        });

        // The first run creates and attaches the adapter; a later run only tells the existing
        // adapter to refresh.
        if (mAdapter == null) {
            mAdapter = new SystemMessageAdapter();
            messageList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the stored answer so getView shows the agree and reject buttons again. The accept
     * callbacks call it when the request cannot finish.
     */
    private void resetInvite(MessageTeamBean bean) {
        MessageTeamBeanDao dao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();
        bean.setActionResult("");
        dao.update(bean);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each dataList row by its type. Team messages show invite buttons or a stored result;
     * relation messages show text only.
     */
    class SystemMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * Returns no item and id 0; getView reads dataList itself instead of going through these.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse their ViewHolder from the tag, so each branch below sets
            // buttons_layer visibility itself rather than relying on the recycled state.
            if (convertView == null) {
                convertView = LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.item_system_msg, null);
                viewHolder = new ViewHolder();
                viewHolder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
                viewHolder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
                viewHolder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
                viewHolder.buttons_layer = (RelativeLayout) convertView.findViewById(R.id.buttons_layer);
                viewHolder.agree_btn = (Button) convertView.findViewById(R.id.agree_btn);
                viewHolder.reject_btn = (Button) convertView.findViewById(R.id.reject_btn);
                viewHolder.action_result_tv = (TextView) convertView.findViewById(R.id.action_result_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MessageBaseBean base = dataList.get(pos);

            if(base instanceof MessageTeamBean){
                final MessageTeamBean bean = (MessageTeamBean) base;

                viewHolder.msg_title.setText(bean.getTitle());
                String data = StringUtils.getDateString(bean.getCreatetime());
                String time = StringUtils.formatSomeAgo(data);
                viewHolder.msg_time.setText(time);
                viewHolder.msg_content.setText(bean.getMessage());

                // Invite messages are recognised by comparing the title with the team_invite
                // string and get text built from the leader and team names. getTitle must not be
                // null here.
                if(bean.getTitle().equals(getString(R.string.team_invite))){
                    viewHolder.msg_content.setText(getString(R.string.team_invite_full_msg,bean.getLeadername(),bean.getTeamname()));
                }
                // needResponse selects the interactive layout. Inside it, an empty actionResult
                // means no answer is stored yet, and any text is shown in place of the buttons.
                if(bean.getNeedResponse()){
                    viewHolder.buttons_layer.setVisibility(View.VISIBLE);
                    if(TextUtils.isEmpty(bean.getActionResult())){
                        //didn't handel the invite,provide agree and reject button.
                        viewHolder.agree_btn.setVisibility(View.VISIBLE);
                        viewHolder.reject_btn.setVisibility(View.VISIBLE);
                        viewHolder.action_result_tv.setVisibility(View.GONE);

                        //如果是接受，则需要调用接口。
                        viewHolder.agree_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The message is stored as accepted before the request is
                                // sent. A later failure response overwrites actionResult with the
                                // error text. A network error or no network clears it so the
                                // buttons return.
                                MessageTeamBeanDao dao= DBHelper.getInstance().getSession().getMessageTeamBeanDao();
                                bean.setIsread(true);
                                bean.setActionResult(getString(R.string.already_accept));
                                dao.update(bean);
                                // The refresh hides the buttons at once, because actionResult is
                                // no longer empty, so the row cannot be tapped again while the
                                // request runs.
                                mAdapter.notifyDataSetChanged();
                                //接受邀请,走接受邀请的流程. 并且设置已经接受
                                HttpRequestHelper.getInstance().JoinTeamByInvite(bean.getTeamid(), bean.getTripid(),new HttpRequestHelperListenr() {
                                    @Override
                                    public void onRequest(String url, boolean isSuc) {
                                        // A false isSuc undoes the stored acceptance and tells the
                                        // user the network is bad.
                                        if (!isSuc) {
                                            resetInvite(bean);
                                            Toast.makeText(SystemMessageActivity.this,getString(R.string.network_bad),Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String response, String url, int actionId) {
                                        try {
                                            JSONObject rsp = new JSONObject(response);
                                            // A response without errorCode defaults to 0 and
                                            // counts as success.
                                            int errorcode = rsp.optInt("errorCode",0);
                                            // Success stores the same accepted state that was
                                            // already written at the click, so the row stays as it
                                            // is.
                                            if(errorcode == 0){
                                                //设置已读，并且设置消息
                                                MessageTeamBeanDao dao= DBHelper.getInstance().getSession().getMessageTeamBeanDao();
                                                bean.setIsread(true);
                                                bean.setActionResult(getString(R.string.already_accept));
                                                dao.update(bean);

                                            }else {
                                                //请求失败，记录失败理由
                                                String errMssage = rsp.optString("message","");
                                                errMssage = getString(R.string.accept_failed) + errMssage;
                                                MessageTeamBeanDao dao= DBHelper.getInstance().getSession().getMessageTeamBeanDao();
                                                bean.setIsread(true);
                                                bean.setActionResult(errMssage);
                                                dao.update(bean);
                                            }
                                            // Refreshes after either branch so the row shows the
                                            // new actionResult.
                                            mAdapter.notifyDataSetChanged();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A response that is not valid JSON is treated like a
                                            // failed request: the buttons come back.
                                            resetInvite(bean);
                                            Toast.makeText(SystemMessageActivity.this,"出错了，请稍后再试。",Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(String errorMsg, String url, int actionId) {
                                        resetInvite(bean);
                                        Toast.makeText(SystemMessageActivity.this,"出错了，请稍后再试。",Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onBadNetwork(String url) {
                                        resetInvite(bean);
                                        Toast.makeText(SystemMessageActivity.this,getString(R.string.network_bad),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                        viewHolder.reject_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Rejecting is only stored locally; no request is sent.
                                MessageTeamBeanDao dao= DBHelper.getInstance().getSession().getMessageTeamBeanDao();
                                bean.setIsread(true);
                                bean.setActionResult(getString(R.string.already_reject));
                                dao.update(bean);
                                mAdapter.notifyDataSetChanged();

                            }
                        });
                    }
                    else{
                        // A stored answer, whether accepted, rejected or an error text, replaces
                        // the buttons.
                        viewHolder.agree_btn.setVisibility(View.GONE);
                        viewHolder.reject_btn.setVisibility(View.GONE);
                        viewHolder.action_result_tv.setVisibility(View.VISIBLE);

                        viewHolder.action_result_tv.setText(bean.getActionResult());
                    }
                }
                else{
                    //standalone text msg, hide buttons
                    viewHolder.buttons_layer.setVisibility(View.GONE);
                }

            }else if(base instanceof MessageRelationData){
                final MessageRelationData bean = (MessageRelationData) base;

                // Relation rows use a fixed title and join the username and message with two
                // spaces. They take no response, so the buttons are hidden.
                viewHolder.msg_title.setText("关注消息");
                String data = StringUtils.getDateString(bean.getCreatetime());
                String time = StringUtils.formatSomeAgo(data);
                viewHolder.msg_time.setText(time);
                viewHolder.msg_content.setText(bean.getUsername() + "  " + bean.getMessage());
                viewHolder.buttons_layer.setVisibility(View.GONE);
            }


            return convertView;
        }


        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder{
            TextView msg_title;
            TextView msg_time;
            TextView msg_content;
            RelativeLayout buttons_layer;
            Button agree_btn;
            Button reject_btn;
            TextView action_result_tv;
        }
    }
}
