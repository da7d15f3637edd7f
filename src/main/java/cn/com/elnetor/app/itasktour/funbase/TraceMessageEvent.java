/*
 * Mutable holder of one message: an action string, a content string, and integer team and trip
 * ids. The strings stay null and the ids 0 until the setters are called.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 追捕任务接收到推送消息的消息类型
 *
 */
public class TraceMessageEvent {

	private String action;
	private String content;
	private int teamid;
	private int tripid;

	public String getAction() {
		return action;
	}

	public String getContent() {
		return content;
	}

	public int getTeamid() {
		return teamid;
	}

	public int getTripid() {
		return tripid;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTeamid(int teamid) {
		this.teamid = teamid;
	}

	public void setTripid(int tripid) {
		this.tripid = tripid;
	}

}
