/*
 * Abstract contract for items in a message list. Each subclass reports its source category through
 * the int constants below, plus a trip id, time, message ID, title, text and a visibility flag.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.Date;

public abstract class MessageBaseBean {
	public static final int MY_MESSAGE = 0;
	public static final int OHTER_MESSAGE = 1;

	public static final int SYSTEM_MESSAGE = 2;
	public static final int REQUEST_MORE_MESSAGE = 4;

	public abstract int getFromType();

	public abstract long getTripId();

	public abstract Date getCreatetime();

	public abstract int getMessageID();

	public abstract String getTitle();

	public abstract String getMessage();

	public abstract boolean getNeedShow();

}
