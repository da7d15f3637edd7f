/*
 * Runs once a setting change for one tribe succeeds and applies the stored flag and at flag
 * locally. The values go to the tribe object when it is a WxTribe, to the settings cache when one
 * exists, and to the tribes and conversations rows.
 */
package com.alibaba.mobileim.callback;

import android.content.ContentValues;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.WxTribe;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;

public class TribeSettingCallback extends ConfigSettingCallback {
    private Account account;
    private long tribeId;
    private int flag;
    private int atFlag;
    public TribeSettingCallback(Account account, long tribeId, int flag,int atFlag,IWxCallback callback) {
        super(callback);
        this.account=account;
        this.tribeId=tribeId;
        this.flag=flag;
        this.atFlag=atFlag;
    }

    @Override
    public void success() {
        ITribe it = account.getTribeManager().getSingleTribe(tribeId);
        if (it instanceof WxTribe) {
            WxTribe tribe = (WxTribe) it;
            tribe.setAtFlag(atFlag);
            tribe.setMsgRecType(flag);
        }

        // Without a settings cache the put is skipped, and only the tribe object and tables
        // change.
        if(YWIMPersonalSettings.getInstance().getTribeSettingCache()!=null){
            //更新settings cache
            YWTribeSettingsModel model = new YWTribeSettingsModel(tribeId, flag, atFlag);
            YWIMPersonalSettings.getInstance().getTribeSettingCache().put(tribeId, model);
        }

        ContentValues values = new ContentValues();
        // The at flag sits above the low 8 bits: atFlag 1, flag 2 gives 258.
        values.put("recType", (atFlag << 8) | flag);
        DataBaseUtils.updateValue(IMChannel.getApplication(), TribesConstract.Tribes.CONTENT_URI, account.getLid(), "tribeid=?", new String[]{String.valueOf(tribeId)}, values);

        ContentValues convValue = new ContentValues();
        convValue.put("msgReceiveFlag", flag);
        // The conversation row is keyed by "tribe" followed by the tribe id.
        DataBaseUtils.updateValue(IMChannel.getApplication(),
                ConversationsConstract.Conversations.CONTENT_URI, account.getLid(),
                "conversationId=?", new String[]{"tribe" + String.valueOf(tribeId)}, convValue);
    }
}
