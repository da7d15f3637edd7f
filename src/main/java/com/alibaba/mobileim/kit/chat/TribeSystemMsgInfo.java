/*
 * Turns a group system message into the line shown in chat. For a Message with a nonzero system
 * type and a known author, it resolves the author and the changed member to display names and
 * builds a Chinese sentence for each type code. It chooses discussion-group or group wording from
 * the tribe fetched by id; otherwise it returns the message's own content. Names come from the
 * group card nickname when the showTribeMemberNick preference is on, then from the contact
 * profile, then from the short user ID, each wrapped in double quotes.
 */
package com.alibaba.mobileim.kit.chat;

import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utils.TribeMessageUtil;
import com.alibaba.wxlib.util.IMPrefsTools;

public class TribeSystemMsgInfo {
    private UserContext mUserContext;
    private static final String TAG = "TribeSystemMsgInfo";

    public TribeSystemMsgInfo(UserContext userContext) {
        this.mUserContext = userContext;
    }


    /**
     * 获取对应的系统消息
     */
    public String getMessageInfo(long tribeId, YWMessage msg, IWxCallback itempcallback) {
        final String content;
        if (msg instanceof Message) {
            Message message = (Message) msg;
            // All three names are resolved before the type is checked, so the lookups run even
            // when the server text is returned; itempcallback is passed on to the tribe manager
            // lookups.
            String userName = getShowName(tribeId, message.getAuthorId(), itempcallback);
            String authorNameNoSelf = getShowNameNoSelf(tribeId, message.getAuthorId(), itempcallback);
            String changerName = getShowName(tribeId, message.getChangerId(), itempcallback);
            // 非系统消息类型或无法解析作者名时，直接用服务器端推送的文本
            if (message.getTribeSysMsgType() != 0 && !TextUtils.isEmpty(userName)) {
                ITribe myTribe = null;
				// Without a kit, core or account, myTribe stays null and is passed as such to
				// isShowRoomMessage.
				if (getIMkit() != null && getIMkit().getIMCore() != null && getIMkit().getIMCore().getWxAccount() != null) {
					myTribe = getIMkit().getIMCore().getWxAccount().getTribeManager().getSingleTribe(tribeId);
				}
                boolean isShowRoom = TribeMessageUtil.isShowRoomMessage(myTribe);
                // Each case builds its sentence from the quoted names and getTribeInfo; unknown
                // type codes fall to default and give an empty string, not the server text.
                switch (message.getTribeSysMsgType()) {
		            case 9:
		                content = "欢迎新成员" + authorNameNoSelf + "加入" + (isShowRoom ? "讨论组" : "群");
		                break;
		            case 1:
		                content = userName + (isShowRoom ? "退出了讨论组" : "退出了群聊");
		                break;
		            case 2:
		          	  // Cases 2, 7 and 8 need the changed member's name, and fall back to the
		          	  // server text when the changer ID is empty.
		          	  content = !TextUtils.isEmpty(changerName) ? (userName + "请出了用户" + changerName) :
		          		  (message.getContent());
		            break;
		            case 7:
			            content = !TextUtils.isEmpty(changerName) ? (isShowRoom ? changerName + "被" + userName + "设置为管理员" : (changerName + "被群主" + userName + "设置为管理员")) :
			                    (message.getContent());
			            break;
		            case 4:
		                content = isShowRoom ? (userName + "修改了讨论组公告") :
		                        (userName + "修改了群公告");
		                break;
		            case 3:
			        content = isShowRoom ? (userName + "修改讨论组名称为\"" + message.getTribeInfo() + "\"") :
			                (userName + "修改群名称为\"" + message.getTribeInfo() + "\"");
			        break;
		            case 5:
			        content = TribeMessageUtil.isShowRoomMessage(myTribe) ? (userName + "修改讨论组验证模式为\"" + message.getTribeInfo() + "\"") :
			                (userName + "修改群验证模式为\"" + message.getTribeInfo() + "\"");
			        break;
		            case 6:
			        content = TribeMessageUtil.isShowRoomMessage(myTribe) ? (userName + "修改昵称为\"" + message.getTribeInfo() + "\"") :
			                (userName + "修改群昵称为\"" + message.getTribeInfo() + "\"");
			        break;
		            case 8:
		            	//取消管理员
			        content = !TextUtils.isEmpty(changerName) ? (TribeMessageUtil.isShowRoomMessage(myTribe) ? (changerName + "被" + userName + "取消管理员") :
			                (changerName + "被群主" + userName + "取消管理员")) :
			                (message.getContent());
			        break;
		            // This check on userName always passes here, because the outer condition
		            // already required it to be non-empty.
		            case 10:
		            content = !TextUtils.isEmpty(userName) ? (TribeMessageUtil.isShowRoomMessage(myTribe) ? (userName + "修改了讨论组公告 修改讨论组名称为\"" + message.getTribeInfo() + "\"") :
			                (userName + "修改了群公告 修改群名称为\"" + message.getTribeInfo() + "\"")) :
			                (message.getContent());
			        break;
		            default:
	                content = "";
	                break;
                }
            } else {
                content = message.getContent();
            }
        } else {
            content = msg.getContent();
        }

        return content;
    }

    private String getShowName(long tribeId, String userId, IWxCallback itempcallback) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        String userName = null;
        // The current user is shown as "你" and returned early, so that result gets no quotes.
        if (userId.equals(mUserContext.getLongUserId())) {
            return "你";
        } else {
            // The preference defaults to true; when it is off, the group card nickname is skipped
            // and the lookup starts at the contact profile.
            if(IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), "showTribeMemberNick", true)){//是否设置显示群成员昵称化
                ITribeManager tribeMgr = getIMkit().getAccount().getWXTribeManager();
                //显示群成员群名片昵称
                if (tribeMgr != null) {
                    userName = tribeMgr.getTribeShowName(tribeId, userId,itempcallback);
                }
            }
            if (TextUtils.isEmpty(userName)) {
                IYWContactService contactService = getIMkit().getContactService();
                IYWContact contact = contactService.getContactProfileInfo(AccountUtils.getShortUserID(userId),AccountInfoTools.getAppkeyFromUserId(userId));
                if (contact != null) {
                    userName = contact.getShowName();
                }
            }
            if (TextUtils.isEmpty(userName)) {
                // Last resort, after which quoting makes every non-empty userId give a non-empty
                // result; for example, a member with no card nickname or contact profile and short
                // ID x is shown as "x" in quotes.
                userName = AccountUtils.getShortUserID(userId);
            }
        }
        //加双引号
        userName = "\"" + userName + "\"";
        return userName;
    }
    /**
     * Same lookup chain as getShowName but without the self check, so the current user gets a
     * quoted name instead of "你"; it is used for the welcome text.
     */
    private String getShowNameNoSelf(long tribeId, String userId, IWxCallback itempcallback) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        String userName = null;
        if(IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), "showTribeMemberNick",true)){//是否设置显示群成员昵称化
            ITribeManager tribeMgr = getIMkit().getAccount().getWXTribeManager();
            //显示群成员群名片昵称
            if (tribeMgr != null) {
                userName = tribeMgr.getTribeShowName(tribeId, userId, itempcallback);
            }
        }
        if (TextUtils.isEmpty(userName)) {
            IYWContactService contactService = getIMkit().getContactService();
            IYWContact contact = contactService.getContactProfileInfo(AccountUtils.getShortUserID(userId),AccountInfoTools.getAppkeyFromUserId(userId));
            if (contact != null) {
                userName = contact.getShowName();
            }
        }
        if (TextUtils.isEmpty(userName)) {
            userName = AccountUtils.getShortUserID(userId);
        }
        //加双引号
        userName = "\"" + userName + "\"";
        return userName;
    }
    private YWIMKit getIMkit() {
        // The kit is looked up by the current long user ID on every call rather than stored.
        return (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getLongUserId());
    }
}
