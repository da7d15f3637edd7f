/*
 * System-category message that carries a list of team GPS records. Every other message accessor
 * returns 0, null or false, so getNeedShow is false. teams has a getter here but no setter.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.Date;
import java.util.List;

public class GameTeamList extends MessageBaseBean {

	private List<TeamGPSData> teams;

	@Override
	public int getFromType() {
		return SYSTEM_MESSAGE;
	}

	@Override
	public long getTripId() {
		return 0;
	}

	@Override
	public Date getCreatetime() {
		return null;
	}

	@Override
	public int getMessageID() {
		return 0;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getMessage() {
		return null;
	}

	@Override
	public boolean getNeedShow() {
		return false;
	}

	public List<TeamGPSData> getTeams() {
		return teams;
	}

}
