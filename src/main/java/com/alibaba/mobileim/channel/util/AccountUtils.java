/*
 * Static helpers that classify, convert and split IM account ids by their site prefix, such as
 * turning "cntaobao123" into "cnhhupan123", and that map app ids to prefixes and version suffixes.
 * Classifiers test startsWith against the site constants, and the stripping helpers assume an
 * eight-character prefix, cutting at index 8. equalAccount builds on a prefix test plus
 * getShortUserID, and isAliGroupAppId chains getPrefixFromAppid into isAliGroupAccount and caches
 * the answer in a static map. Most converters pass null or empty ids through, but getSubMsgID,
 * getTemplateMsgID, getPluginMsgID and isTelOrMailAccount dereference their argument directly.
 */
package com.alibaba.mobileim.channel.util;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.B2BConstant;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class AccountUtils {
	private static final String TAG = "AccountUtils";
	/**
	 * Every site constant except the two openim ones is eight characters long, which is what the
	 * helpers below rely on when they slice ids at index 8.
	 */
	public final static String SITE_CNTAOBAO = "cntaobao";
	public final static String SITE_CNHHUPAN = "cnhhupan";
	public final static String SITE_CNANONYM = "cnanonym";
	public final static String SITE_ENANONYM = "enanonym";
	public final static String SITE_CNALICNH = "cnalichn";
	public final static String SITE_ENALIINT = "enaliint";
	public final static String SITE_CNPUBLIC = "cnpublic";
	public final static String SITE_CNHPHONE = "cnhphone";
	public final static String SITE_CNALIBIZ = "cnalibiz";//红狮号
	public final static String SITE_CNSYSMSG = "cnsysmsg";
	public final static String SITE_CNSUBMSG = "cnsubmsg";
	public final static String SITE_CNNOTIFY = "cnnotify";
	public final static String SITE_OPENIM_CAS = "openim";

	/**
	 * for old demo account only
	 */
	@Deprecated
	public final static String SITE_OPENIM_DEMO = "openim";

	public final static boolean isTCMSChannel = false;

	/**
	 * 
	 * 将所有的淘宝号转为cnhhupan开头的账号
	 * 
	 * @param userId
	 * @return
	 */
	public static String tbIdToHupanId(String userId) {
		if (IMChannel.DEBUG) {
			WxLog.v(TAG, "getCnhHupanUserId:" + userId);
		}
		// Null and empty ids are returned as is. Because startsWith has matched, replaceFirst
		// rewrites the leading prefix, and the prefix has no regex metacharacters: "cntaobao42"
		// becomes "cnhhupan42".
		if (!TextUtils.isEmpty(userId) && userId.startsWith(SITE_CNTAOBAO)) {
			userId = userId.replaceFirst(SITE_CNTAOBAO, SITE_CNHHUPAN);
		}
		return userId;
	}

	/**
	 * 
	 * 将所有的红盘号转为cntaobao开头的账号
	 * 
	 * @param userId
	 * @return
	 */
	public static String hupanIdToTbId(String userId) {
		// Unlike tbIdToHupanId, this logs on every call, not only in debug mode.
		WxLog.v(TAG, "getCntaobaoUserId:" + userId);
		if (!TextUtils.isEmpty(userId) && userId.startsWith(SITE_CNHHUPAN)) {
			userId = userId.replaceFirst(SITE_CNHHUPAN, SITE_CNTAOBAO);
		}
		return userId;
	}

	/**
	 * 将所有以cntaobao、cnalichn、enaliint开头的群组id都转换成以cnhhupan开头
	 * @param userId
	 * @return
	 */
	public static String aliGroupIdToHupanId(String userId){
		WxLog.v(TAG, "getaliGroupId:" + userId);
		if (!TextUtils.isEmpty(userId)) {
			// Only the first matching prefix is rewritten; ids with any other prefix, including
			// cnhhupan ones, come back unchanged.
			if (userId.startsWith(SITE_CNTAOBAO)) {
				userId = userId.replaceFirst(SITE_CNTAOBAO, SITE_CNHHUPAN);
			}else if(userId.startsWith(SITE_CNALICNH)){
				userId = userId.replaceFirst(SITE_CNALICNH, SITE_CNHHUPAN);
			}else if(userId.startsWith(SITE_ENALIINT)){
				userId = userId.replaceFirst(SITE_ENALIINT, SITE_CNHHUPAN);
			}
		}
		return userId;
	}
	
	/**
	 * 将淘宝账号转换成cnhhupan账号
	 * 
	 * @param userIds
	 * @return
	 */
	public static String[] getCnhHupanUserId(String[] userIds) {
	    // Rewrites the caller's array in place and returns that same array; a null array is
	    // returned as null.
	    if (userIds != null) {
	        int len = userIds.length;
	        for (int i = 0; i < len; i++) {
	            userIds[i] = tbIdToHupanId(userIds[i]);
	        }
	    }
	    return userIds;
	}

	/**
	 * 判断是否是cnhhupan开头的通用账号
	 * @param userId
	 * @return
	 */
	public static boolean isCnhHupanUserId(String userId) {
		if (TextUtils.isEmpty(userId) || !userId.startsWith(SITE_CNHHUPAN)) {
			return false;
		}
		return true;
	}

	public static boolean isCnTaobaoUserId(String userId) {
		if (TextUtils.isEmpty(userId) || !userId.startsWith(SITE_CNTAOBAO)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否是cnanonym开头的账号
	 * @param userId
	 * @return
	 */
	public static boolean isCnanonym(String userId) {
		if (TextUtils.isEmpty(userId) || !userId.startsWith(SITE_CNANONYM)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否是enanonym开头的账号
	 * @param userId
	 * @return
	 */
	public static boolean isEnanonym(String userId) {
		if (TextUtils.isEmpty(userId) || !userId.startsWith(SITE_ENANONYM)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否是cnalichn开头的账号
	 * @param userId
	 * @return
	 */
	public static boolean isCnAliChnUserId(String userId) {
		if (TextUtils.isEmpty(userId) || !userId.startsWith(SITE_CNALICNH)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否是enaliint开头的账号
	 * @param userId
	 * @return
	 */
	public static boolean isEnAliIntUserId(String userId) {
		if (TextUtils.isEmpty(userId) || !userId.startsWith(SITE_ENALIINT)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断会话是否是CNPUBLIC类型
	 * @param userId
	 * @return
	 */
	public static boolean isCnPublicUserId(String userId) {
		if (TextUtils.isEmpty(userId) || !userId.startsWith(SITE_CNPUBLIC)) {
			return false;
		}
		return true;
	}
	
	/**
	 * 判断会话是否为cnhphone类型
	 * @param userId
	 * @return
	 */
	public static boolean isCnhPhoneUserId(String userId) {
	    if (TextUtils.isEmpty(userId) || !userId.startsWith(SITE_CNHPHONE)) {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * 判断会话为CNSYSMSG类型
	 * @param userId
	 * @return
	 */
	public static boolean isCnSysMsgUserId(String userId){
	    if (TextUtils.isEmpty(userId) || !userId.startsWith(SITE_CNSYSMSG)) {
	        return false;
	    }
	    return true;
	}
	
	public static String getPrefixFromUserId(String userId){
	    if (!TextUtils.isEmpty(userId)) {
            int len = userId.length();
            // The id must be longer than eight characters, so a bare prefix such as "cntaobao"
            // yields null, as do null and empty ids.
            if (len > 8) {
                return userId.substring(0,8);
            }
        }
	    return null;
	}

	/**
	 * 获取cntaobao123456开头的账号改为得到其中的数字部分返回
	 * @param userid
	 * @return
	 */
	public static String getShortUserID(String userid) {
		// Digit-only ids are treated as having no prefix and are returned whole. Ids longer than
		// eight characters lose their first eight, so "cntaobao123456" yields "123456". Ids of
		// eight or fewer characters come back unchanged.
		if (TextUtils.isEmpty(userid) || TextUtils.isDigitsOnly(userid)) {
			return userid;
		}
		int len = userid.length();
		if (len > 8) {
			return userid.substring(8);
		}
		return userid;
	}

	public static String getSubMsgID(String fromId) {
	    // A null fromId throws NullPointerException here. cnsubmsg ids lose that prefix; any other
	    // prefix throws in debug builds, and in release builds the first eight characters are cut
	    // instead.
	    if (fromId.startsWith(SITE_CNSUBMSG)) {
            fromId = fromId.replaceFirst(SITE_CNSUBMSG, "");
        }else if(IMChannel.DEBUG){
            throw new IllegalArgumentException("getSubMsgId fromId == "+fromId);
        }else{
            int len = fromId.length();
            if (len > 8) {
                fromId = fromId.substring(8);
            }
        }
		
		return fromId;
	}

	public static String getTemplateMsgID(String fromId) {
        String set = fromId;
        int len = fromId.length();
        // Strips the eight-character prefix when the id is longer than eight, e.g. "cnsysmsg77"
        // gives "77"; a null fromId throws NullPointerException.
        if (len>8) {
            set = fromId.substring(8);
        }
        return set;
    }
	
	public static String addCnPublicPrefix(String userId) {
		String nUserId = userId;
		// Null and empty ids are returned unchanged, so they never become a bare prefix.
		if (!TextUtils.isEmpty(nUserId)) {
			nUserId = SITE_CNPUBLIC + nUserId;
		}
		return nUserId;
	}

	public static String addCnTaobaoPrefix(String userId) {
		String nUserId = userId;
		if (!TextUtils.isEmpty(nUserId)) {
			nUserId = SITE_CNTAOBAO + nUserId;
		}
		return nUserId;
	}

	public static String addEnAliIntPrefix(String userId) {
		String nUserId = userId;
		if (!TextUtils.isEmpty(nUserId)) {
			nUserId = SITE_ENALIINT + nUserId;
		}
		return nUserId;
	}

	public static String addCnhHupanPrefix(String userId) {
		String nUserId = userId;
		if (!TextUtils.isEmpty(nUserId)) {
			nUserId = SITE_CNHHUPAN + nUserId;
		}
		return nUserId;
	}

	private static boolean equalAccoutPrefix(String lLeft, String lRight) {
		boolean ret = false;
		// Both ids must be longer than eight characters, or the result is false. Prefixes match
		// when the first eight characters are equal, or when each side is either cntaobao or
		// cnhhupan, so those two sites count as the same.
		if (!TextUtils.isEmpty(lLeft) && lLeft.length() > 8
				&& !TextUtils.isEmpty(lRight) && lRight.length() > 8) {
			if (lLeft.substring(0, 8).equals(lRight.substring(0, 8)))
				ret = true;
			else
			// account prefix may contain cntaobao or cnhhupan
			if ((isCnhHupanUserId(lLeft) || isCnTaobaoUserId(lLeft))
					&& (isCnhHupanUserId(lRight) || isCnTaobaoUserId(lRight)))
				ret = true;
		}
		return ret;
	}

	/**
	 * 判断会员id是否相等
	 * @param lLeft
	 * @param lRight
	 * @return
	 */
	public static boolean equalAccount(String lLeft, String lRight) {
		// Example: "cntaobaoabc" and "cnhhupanabc" pass the prefix test and both shorten to "abc",
		// so the result is true; "cntaobaoabc" and "cnalichnabc" fail at the prefix step and give
		// false.
		boolean ret = equalAccoutPrefix(lLeft, lRight);
		if (ret) {
			lLeft = getShortUserID(lLeft);
			lRight = getShortUserID(lRight);
			ret = lLeft.equals(lRight);
		}
		return ret;
	}

	/**
	 * 判断用户帐号是否为openim、cnhhupan、cntaobao、enaliint、cnalichn、cnanonym、enanonym、cnpublic、cnsysmsg、cnhphone开头
	 * @return
	 */
	public static boolean isSupportP2PImAccount(String userId) {
		// When the app id is APPID_OPENIM, any non-empty id is accepted. Otherwise the id must
		// start with one of the listed prefixes, so cnsubmsg, cnnotify and cnalibiz ids are
		// rejected.
		return (!TextUtils.isEmpty(userId))
				&& (IMChannel.getAppId() == WXConstant.APPID.APPID_OPENIM
						|| isCnhHupanUserId(userId)
						|| isCnTaobaoUserId(userId)
						|| isEnAliIntUserId(userId)
						|| isCnAliChnUserId(userId)
						|| isCnanonym(userId)
						|| isEnanonym(userId)
						|| isCnPublicUserId(userId)
						|| isCnSysMsgUserId(userId)
						|| isCnhPhoneUserId(userId));
	}

    /**
     * 根据appId转换成相应的账号格式，比如AppId为TB，那么返回值格式为cntaobao***
     * @param accountOrId
     *            帐号或者id
     * @param appId
     *            AppId
     * @return 转换后的帐号或者id
     */
	public static String getLAccountOrId(String accountOrId, int appId) {
        String lid = accountOrId;
		// App id 0, and APPID_OPENIM when it reaches default, return the input without logging. 1
		// and 2 turn cntaobao into cnhhupan, and 3, 8, 36 and 100 turn cnhhupan into cntaobao. 6,
		// 31, 32, 33 and other ids keep the input but still log it.
		switch (appId) {
		case 0: // 支付宝的e-mail
			return accountOrId;	
		case 1:
		case 2:
		    lid = tbIdToHupanId(accountOrId);
			break;
		case 3:
		case 8:
		case 36:
		case 100:
			lid = hupanIdToTbId(accountOrId);
			break;
		case 6:
		case 31:
		case 32:
		case 33:
			break;
		default:
			if (appId == WXConstant.APPID.APPID_OPENIM) {
				return accountOrId;
			}
			break;
		}
        WxLog.v(TAG, "getLAccountOrId:" + lid);
        accountOrId = lid;
		return accountOrId;
	}

	/**
	 * 获取主账号的accountId
	 * @param userId
	 * @return
	 */
	public static String getMainAccouintId(String userId){
		if (!TextUtils.isEmpty(userId)) {
			// Only the first colon splits: "main:child" gives "main" and "a:b:c" gives "a"; ids
			// without a colon, null and empty come back unchanged.
			int index = userId.indexOf(":");
			if (index != -1) {
				//子账号；原账号就是母账号；
				userId = userId.substring(0, index);
			}
		}
		return userId;
	}
	
	/**
	 * 获取子账号的accountId
	 * @param userId
	 * @return
	 */
	public static String getChildAccountId(String userId){
		if (!TextUtils.isEmpty(userId)) {
			// The part after the first colon is kept, so "a:b:c" gives "b:c"; with no colon the
			// whole id is returned.
			int index = userId.indexOf(":");
			if (index != -1) {
				//子账号；原账号就是母账号；
				userId = userId.substring(index+1, userId.length());
			}
		}
		return userId;
	}
	
	/**
     * 手机号和邮箱的正则放在demo，玩家完全可以改成自己的规则（仅demo需要）；
     */
    private static final Pattern regex1 = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
    private static final Pattern regex2 = Pattern.compile("^(1)\\d{10}$");
    /**
     * 判断是不是有效的手机号和邮箱帐号；
     * @param account
     * @return
     */
    public static boolean isTelOrMailAccount(String account){
    	boolean isValid = true;
        // A null account makes matcher throw NullPointerException. The phone pattern is tried only
        // when the mail pattern fails, and false is returned only when both fail.
        Matcher matcher = regex1.matcher(account);
        boolean isMatched = matcher.matches();
        if (isMatched) {
        	WxLog.d("tester1", account+" is mail account.");        	
        } else{
        	Matcher matcher2 = regex2.matcher(account);
        	boolean isTel = matcher2.matches();
        	if (isTel) {
        		WxLog.d("tester1", account+" is tel account.");
			} else {
				WxLog.d("tester1", account+" is not tel or mail account.");
				isValid = false;
			}
		}		
		return isValid;
    }
	

	/**
	 * 从账号中获取cnsysmsg类型的消息id
	 * @param fromId
	 * @return
	 */
    public static String getPluginMsgID(String fromId) {
        String pid = "";
        // A null fromId throws NullPointerException; ids without the cnsysmsg prefix yield "", and
        // "cnsysmsg9" yields "9".
        if(fromId.startsWith(SITE_CNSYSMSG)){
            pid = fromId.substring(8);
        }
        return pid;
    }

	/**
	 * 获取hupan账号的前缀
	 * @return
     */
    public static String getHupanPrefix() {
		return SITE_CNHHUPAN;
	}

	/**
	 * 根据AppId获取账号前缀；
	 * @param appid
	 * @return
	 */
    public static String getPrefixFromAppid(int appid) {
    // B2BConstant's mapping wins whenever it yields a non-empty prefix.
    String prefix = B2BConstant.getPrefixFromAppId(appid);
    if(TextUtils.isEmpty(prefix)){
        // The fallback maps 1 and 2 to cnhhupan, 31 to enaliint, 32 to cnalichn and 65 to openim;
        // 3, 7, 8 and every unlisted id map to cntaobao.
        switch (appid) {
            case 1:
            case 2:
            	//hupan site;
                prefix = SITE_CNHHUPAN;
                break;
            case 3:
            	//taobao site
            	prefix = SITE_CNTAOBAO;
                break;
            case 7:
            	prefix = SITE_CNTAOBAO;
            	break;
            case 8:
            	prefix = SITE_CNTAOBAO;
            	break;
            case 31:
                prefix = SITE_ENALIINT;
                break;
            case 32:
            	prefix = SITE_CNALICNH;
                break;
            case 65:
            	prefix = SITE_OPENIM_CAS;
            	break;
            default:
            	prefix = SITE_CNTAOBAO;
                break;
        }
        if(prefix==null && IMChannel.DEBUG){
            WxLog.w(TAG, "Unknown Supported Appid,Add a new one!");
            throw new WXRuntimeException("Unknown Supported Appid");
        }
    }
            return prefix;
	}

	public static boolean isAliGroupAccount(String userId) {
		return isCnTaobaoUserId(userId) || isCnhHupanUserId(userId) || isCnAliChnUserId(userId) || isEnAliIntUserId(userId);
	}

	/**
	 * Maps each appId to its computed answer for the process lifetime, so the first result for an
	 * id is reused on every later call.
	 */
	private static HashMap<Integer, Boolean> mAliGroupAppIdMap = new HashMap<Integer, Boolean>();

	/**
	 * 判断该appid是不是集团的，包括：cnhhupan，cntaobao,cnalichn,enaliint
	 * @param appId
	 * @return
	 */
	public static boolean isAliGroupAppId(int appId) {
		Boolean is = mAliGroupAppIdMap.get(new Integer(appId));
		if (is!=null) {
			return is.booleanValue();
		}
		// Example: if B2BConstant has nothing for 65, the fallback gives "openim", which matches
		// none of the four group prefixes, so false is cached; 31 gives "enaliint" and true.
		boolean isAliGroupAccount = isAliGroupAccount(getPrefixFromAppid(appId));
		mAliGroupAppIdMap.put(new Integer(appId), Boolean.valueOf(isAliGroupAccount));
		return isAliGroupAccount;
	}


	/**
	 * 给渲染提供的方法
	 * @param appid
	 * @return
	 */
    public static String getVersionSuffixFromAppId(int appid){
        // Unlisted ids get "OPENIM".
        String versionSuffix = "OPENIM";
        switch (appid) {
        case 1:
            versionSuffix = "TMS";
            break;
        case 2:
            versionSuffix = "WW";
            break;
        case 3:
            // 淘宝
            versionSuffix = "TB";
            break;
        case 8:
            // 天猫
            versionSuffix = "TM";
            break;
        case 12:
            versionSuffix = "DGB";
            break;
        case 31:
            versionSuffix = "ATM";
            break;
        case 32:
            versionSuffix = "MYT";
            break;
        case 35:
            versionSuffix = "SWP";
            break;
        case 36:
            versionSuffix = "CT";
            break;
        default:
            break;
        }
        return versionSuffix;
    }


}
