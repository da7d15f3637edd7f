/*
 * Parses a server reply with per-tribe message-receive settings and applies it in four places: the
 * in-memory tribe objects, the personal settings cache, the caller's callback, and two
 * content-provider tables. If the reply has no "tribe" array, every requested tribe id gets fixed
 * values: at flag 1 and receive type 2. Otherwise each array entry that has a "tid" supplies its
 * own "flag" and "atFlag", and a missing one counts as 0. Both branches fill row values and
 * selection args that share an index, call onSuccess, and then write the tribes table by tribeid
 * and the conversations table by "tribe" plus the id.
 */
package com.alibaba.mobileim.callback;

import android.content.ContentValues;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.WxTribe;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeQueryCallback extends QuerySettingCallback {
    /**
     * Read as Long values in the no-"tribe" branch through an unchecked cast, so every element
     * must be a Long for the loop to unbox it.
     */
    private List<Object> tribeIds;
    private Account account;

    public TribeQueryCallback(Account account, List<Object> tribeIds, IWxCallback callback) {
        super(callback);
        this.tribeIds = tribeIds;
        this.account = account;
    }

    @Override
    public void parseResult(String str) {
        try {
            JSONObject object = new JSONObject(str);
            // Without a "tribe" key, defaults are applied to each requested id; when tribeIds is
            // null nothing is changed and the callback is not called.
            if (!object.has("tribe")) {
                if (tribeIds != null) {
                    int recMsgTypeAT = 1;
                    int recMsgTypeNoAT = 2;
                    IWxCallback cb = callback;
                    List<String[]> selectionArgs = new ArrayList<String[]>(tribeIds.size());
                    ContentValues[] updateValues = new ContentValues[tribeIds.size()];
                    ContentValues[] convUpdateValues = new ContentValues[tribeIds.size()];
                    List<YWTribeSettingsModel> settingsModels = new ArrayList<YWTribeSettingsModel>(tribeIds.size());
                    int index = 0;
                    String selection = "tribeid=?";
                    for (long tribeId : (List<Long>) (List) tribeIds) {
                        WxTribe tribe = (WxTribe) account.getTribeManager().getSingleTribe(tribeId);
                        if (tribe != null) {
                            tribe.setAtFlag(recMsgTypeAT);
                            tribe.setMsgRecType(recMsgTypeNoAT);
                        }
                        YWTribeSettingsModel settingsModel = generateYWTribeSettingsModel(tribeId, recMsgTypeNoAT, recMsgTypeAT);
                        //更新settings cache
                        YWIMPersonalSettings.getInstance().getTribeSettingCache().put(tribeId, settingsModel);
                        settingsModels.add(settingsModel);

                        ContentValues values = new ContentValues();
                        // Packs the at flag above the low 8 bits and the receive type below it: 1
                        // << 8 | 2 = 258, since shift binds tighter than OR.
                        values.put("recType", recMsgTypeAT << 8 | recMsgTypeNoAT);
                        updateValues[index] = values;
                        // selectionArgs entry i belongs to updateValues[i] and
                        // convUpdateValues[i]; updateConversationTable depends on that pairing.
                        selectionArgs.add(new String[]{String.valueOf(tribeId)});

                        ContentValues convValue = new ContentValues();
                        convValue.put("msgReceiveFlag", recMsgTypeNoAT);
                        convUpdateValues[index++] = convValue;
                    }
                    // The callback runs before either table is written, so a listener sees the new
                    // models while the stored rows may still hold the old values.
                    if (cb != null) {
                        cb.onSuccess(settingsModels);
                    }

                    DataBaseUtils.updateValue(IMChannel.getApplication(), TribesConstract.Tribes.CONTENT_URI, account.getLid(), selection, selectionArgs, updateValues);
                    updateConversationTable(convUpdateValues, selectionArgs);
                }

            } else {
                JSONArray tribes = object.getJSONArray("tribe");
                // An empty array updates nothing and never calls the callback.
                if (tribes.length() > 0) {
                    ContentValues[] values = new ContentValues[tribes.length()];
                    ContentValues[] convValues = new ContentValues[tribes.length()];
                    List<String[]> selectionArgs = new ArrayList<String[]>(tribes.length());
                    int index = 0;
                    String selection = "tribeid=?";
                    List<YWTribeSettingsModel> settingsModels = new ArrayList<YWTribeSettingsModel>(tribes.length());
                    for (int i = 0; i < tribes.length(); i++) {
                        JSONObject tribe = tribes.getJSONObject(i);
                        int recType = 0;
                        int recTypeAT = 0;
                        // Entries without "tid" are skipped without advancing index, which leaves
                        // trailing null slots that are trimmed after the loop.
                        if (tribe.has("tid")) {
                            long tribeId = tribe.getLong("tid");
                            String[] args = new String[]{String.valueOf(tribeId)};
                            if (tribe.has("flag")) {
                                recType = tribe.getInt("flag");
                            }
                            if (tribe.has("atFlag")) {
                                recTypeAT = tribe.getInt("atFlag");
                            }
                            WxTribe groupChatWangWangTribe = (WxTribe) account.getTribeManager().getSingleTribe(tribeId);
                            if(groupChatWangWangTribe!=null){
                                groupChatWangWangTribe.setAtFlag(recTypeAT);
                                groupChatWangWangTribe.setMsgRecType(recType);
                            }
                            YWTribeSettingsModel settingsModel = generateYWTribeSettingsModel(tribeId, recType, recTypeAT);
                            //更新settings cache
                            YWIMPersonalSettings.getInstance().getTribeSettingCache().put(tribeId, settingsModel);
                            settingsModels.add(settingsModel);

                            ContentValues value = new ContentValues();
                            // Same packing as the default branch, e.g. atFlag 1 and flag 3 give
                            // 259.
                            value.put("recType", (recTypeAT << 8) | recType);
                            values[index] = value;
                            selectionArgs.add(args);

                            ContentValues convValue = new ContentValues();
                            convValue.put("msgReceiveFlag", recType);
                            convValues[index++] = convValue;
                        }
                    }
                    // Trimming to index makes both arrays match selectionArgs in length, so no
                    // null rows reach the update.
                    values = Arrays.copyOf(values, index);
                    convValues = Arrays.copyOf(convValues, index);
                    IWxCallback cb = callback;
                    if (cb != null) {
                        cb.onSuccess(settingsModels);
                    }
                    DataBaseUtils.updateValue(IMChannel.getApplication(), TribesConstract.Tribes.CONTENT_URI, account.getLid(), selection, selectionArgs, values);
                    updateConversationTable(convValues, selectionArgs);
                }
            }
        } catch (JSONException e) {
            WxLog.d("GetSettings", "parseTribeSettings error!!!");
        }
    }

    @Override
    public void success(String result) {
        parseResult(result);
    }

    private YWTribeSettingsModel generateYWTribeSettingsModel(long tribeId, int msgReceiveFlag, int atFlag){
        return new YWTribeSettingsModel(tribeId, msgReceiveFlag, atFlag);
    }
    /**
     * Builds each conversation id by prefixing "tribe" to the tribe id arg, e.g. 123 becomes
     * "tribe123". It iterates over values.length, so selectionArgs must have at least that many
     * entries.
     */
    private void updateConversationTable(ContentValues[] values, List<String[]> selectionArgs) {
        List<String[]>  convSelectionArgs = new ArrayList<String[]>();
        for (int i = 0; i < values.length; ++i) {
            String[] convSelectionArg = new String[]{"tribe" + selectionArgs.get(i)[0]};
            convSelectionArgs.add(convSelectionArg);
        }

        DataBaseUtils.updateValue(IMChannel.getApplication(),
                ConversationsConstract.Conversations.CONTENT_URI, account.getLid(),
                "conversationId=?", convSelectionArgs, values);
    }

}
