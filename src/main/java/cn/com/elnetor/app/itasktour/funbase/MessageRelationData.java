/*
 * Message item for a follow or unfollow action by another user, always reported as a system
 * message with trip id 0. The constructors do not store a title or message text. parser derives
 * both from action, so it must run after action is set, or getTitle and getMessage return null.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.text.TextUtils;

import java.util.Date;

/**
 * 关注信息
 */
public class MessageRelationData extends MessageBaseBean {
	public static final String RELATION_ACTION_FOLLOW = "follow";

	public static final String RELATION_ACTION_UNFOLLOW = "unfollow";

	private Long id;

	private long userid;

	private String username;

	private String action;

	/**
	 * No code in this class assigns needShow, so it keeps its default of false.
	 */
	private boolean needShow;
	private String title;
	private String message;

	private Date createtime;

	public MessageRelationData() {
		super();
	}

	public MessageRelationData(Long id, long userid, String username,
			String action, Date createtime) {
		super();
		this.id = id;
		this.userid = userid;
		this.username = username;
		this.action = action;
		this.createtime = createtime;
	}

	public String getAction() {
		return action;
	}

	public Date getCreatetime() {
		return createtime;
	}

	@Override
	public int getFromType() {
		return SYSTEM_MESSAGE;
	}

	public Long getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public int getMessageID() {
		// The user id is narrowed to int, so ids above Integer.MAX_VALUE wrap; 2147483648, for
		// example, becomes -2147483648.
		return (int) userid;
	}

	public boolean getNeedShow() {
		return needShow;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public long getTripId() {
		return 0;
	}

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * A null or empty action leaves title and message untouched. Otherwise the title is set to a
	 * fixed string, and only "follow" (case-sensitive) gets message text; every other action,
	 * including "unfollow", gets null.
	 */
	public void parser() {
		if (TextUtils.isEmpty(action)) {
			return;
		}
		title = "关注信息";
		if (action.equals(RELATION_ACTION_FOLLOW)) {
			message = "关注了您";
		} else {
			message = null;
		}
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
