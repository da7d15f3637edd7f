/*
 * Describes one location-based task point of a trip: its coordinates and work range, display
 * settings, unlock status and its attached sub-tasks. It can be passed between Android components
 * as a Parcelable. Status strings drive the logic. getAndUpdateTaskesStatus stamps each sub-task
 * as finished, unlocked or locked from a map of finished IDs. getCurrentTask finds the first
 * unfinished sub-task and marks the bean finished when there is none, and isUnlock and
 * isLocationtaskFinish read the resulting status. writeToParcel and the Parcel constructor must
 * write and read fields in the same order, and equality and hash code depend only on id.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationTaskBean implements Parcelable {
	/**
	 * Not written to the parcel, so a bean read from one has localId null.
	 */
	private Long localId;
	private String status;
	public String coverImg;
	private String icon;
	private int size;

	public String title;
	public String locationDesc;
	public double longtitude;
	public double laititude;
	public long workRange;

	private boolean isGps;
	private boolean isUnbind;
	public long tripUpdateDate;

	public long myTripModelId;

	public String description;

	private int triggerMode;
	private int contentMode;
	public String finishDesc;

	/**
	 * Boxed so it can hold null; every getter and the parcel write treat null as true.
	 */
	private Boolean anchorCenter = true;
	public String preCondition;
	public TaskBean preconditionTask;

	/**
	 * Sub-tasks scanned by getAndUpdateTaskesStatus and getCurrentTask; they are not parcelled, so
	 * this is null after a parcel round trip.
	 */
	public List<TaskBean> hasTasks;
	public Long id;
	public Date updateDate;
	public Date createDate;
	public int seq;

	public int iconShow;

	/**
	 * Required by the Parcelable contract; createFromParcel delegates to the protected Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<LocationTaskBean> CREATOR = new Parcelable.Creator<LocationTaskBean>() {
		public LocationTaskBean createFromParcel(Parcel in) {
			return new LocationTaskBean(in);
		}

		public LocationTaskBean[] newArray(int size) {
			return new LocationTaskBean[size];
		}
	};

	/**
	 * The order of writes here is the wire format. The Parcel constructor reads in exactly this
	 * sequence, so adding, removing or reordering a write needs the same change there. Null dates
	 * are sent as -1, and each boolean is sent as one byte.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(coverImg);
		dest.writeLong(createDate != null ? createDate.getTime() : -1);
		dest.writeString(status);
		dest.writeLong(id);
		dest.writeLong(myTripModelId);
		dest.writeString(preCondition);
		dest.writeString(description);
		dest.writeParcelable(preconditionTask, flags);
		dest.writeString(locationDesc);
		dest.writeString(title);
		dest.writeLong(updateDate != null ? updateDate.getTime() : -1);
		dest.writeLong(tripUpdateDate);
		dest.writeDouble(laititude);
		dest.writeDouble(longtitude);
		dest.writeLong(workRange);

		dest.writeString(finishDesc);
		dest.writeInt(seq);
		dest.writeString(icon);
		dest.writeInt(size);
		// Writes the getter's value, so a null anchorCenter comes back as true.
		dest.writeByte((byte) (getAnchorCenter() ? 1 : 0));
		dest.writeDouble(vLatitude);
		dest.writeDouble(vLongitude);
		dest.writeByte((byte) (isGps ? 1 : 0));
		dest.writeByte((byte) (isUnbind ? 1 : 0));
		dest.writeInt(triggerMode);
		dest.writeInt(contentMode);
		dest.writeInt(iconShow);
		dest.writeInt(traceStartTime);
		dest.writeInt(safetyZone);
	}

	private int traceStartTime;
	private int safetyZone;
	/**
	 * Status values are compared case-insensitively by the checks below. INGORE counts as finished
	 * for isLocationtaskFinish but not for isFinished.
	 */
	public static final String INGORE = "INGORE";
	public static final String FINISH = "finish";
	public static final String LOCK = "locked";
	public static final String UNLOCK = "unlock";

	public boolean getAnchorCenter() {
		if (anchorCenter == null) {
			return true;
		}
		return anchorCenter;
	}

	/**
	 * Returns a new list of the finished and unlocked sub-tasks, in hasTasks order, and sets
	 * status on every sub-task in hasTasks, including the locked ones left out of the result. A
	 * null or empty hasTasks is returned as is, not copied. Example: with finishesTaskIDs {5:
	 * "finish"}, a task with id 5 takes status "finish" and is kept, and a task with id 6 and an
	 * empty preCondition becomes "unlock" and is kept.
	 */
	public List<TaskBean> getAndUpdateTaskesStatus(
			LongSparseArray<String> finishesTaskIDs) {
		if (hasTasks == null || hasTasks.size() == 0 || hasTasks.isEmpty()) {
			return hasTasks;
		}
		List<TaskBean> taskBeans = new ArrayList<TaskBean>();
		for (TaskBean taskBean : hasTasks) {
			// A task found in the map takes the map's stored status, and its preCondition is not
			// checked.
			if (finishesTaskIDs
					.indexOfKey(taskBean.getId().longValue()) >= 0) {
				taskBean.setStatus(finishesTaskIDs.get(taskBean.getId()
						.longValue()));
				taskBeans.add(taskBean);
			} else {
				// Otherwise CommonUtil.isUnLock decides from the finished IDs and the preCondition
				// string. A false result marks the task locked and drops it from the returned
				// list.
				if (StringUtils.isEmpty(taskBean.preCondition)
						|| CommonUtil
								.isUnLock(finishesTaskIDs, taskBean.preCondition)) {
					taskBean.setStatus(UNLOCK);
					taskBeans.add(taskBean);
				} else {
					taskBean.setStatus(LOCK);
				}

			}
		}
		return taskBeans;
	}

	public int getContentMode() {
		return contentMode;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * 获得当前最前的一条子任务
	 */
	public TaskBean getCurrentTask() {
		// Returns the first sub-task whose status is not "finish" in any case; a null status
		// counts as unfinished.
		for (TaskBean taskBean : hasTasks) {
			if (!LocationTaskBean.FINISH.equalsIgnoreCase(taskBean.getStatus())) {
				return taskBean;
			}
		}
		// Reached only when every sub-task is finished or the list is empty, so the bean itself is
		// marked finished as a side effect.
		status = LocationTaskBean.FINISH;
		return null;
	}

	public String getDescription() {
		return description;
	}

	public String getFinishDesc() {
		return finishDesc;
	}

	public String getIcon() {
		return icon;
	}

	public int getIconShow() {
		return iconShow;
	}

	public Long getId() {
		return id;
	}

	public boolean getIsGps() {
		return isGps;
	}

	public boolean getIsUnbind() {
		return isUnbind;
	}

	public double getLaititude() {
		return laititude;
	}

	public Long getLocalId() {
		return localId;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public long getMyTripModelId() {
		return myTripModelId;
	}

	public String getPreCondition() {
		return preCondition;
	}

	public TaskBean getPreconditionTask() {
		return preconditionTask;
	}

	public int getSafetyZone() {
		return safetyZone;
	}

	public int getSeq() {
		return seq;
	}

	public int getSize() {
		return size;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public int getTraceStartTime() {
		return traceStartTime;
	}

	public int getTriggerMode() {
		return triggerMode;
	}

	public long getTripUpdateDate() {
		return tripUpdateDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public double getVLatitude() {
		return vLatitude;
	}

	public double getVLongitude() {
		return vLongitude;
	}

	public long getWorkRange() {
		return workRange;
	}

	/**
	 * Reads the int flag as a boolean: 0 means hidden, and any other value, such as 2, means
	 * shown.
	 */
	public boolean iconShow() {
		return iconShow != 0;
	}

	public boolean isAnchorCenter() {
		if (anchorCenter == null) {
			return true;
		}
		return anchorCenter;
	}

	/**
	 * Only "finish" in any case counts here; INGORE does not, unlike in isLocationtaskFinish.
	 */
	public boolean isFinished() {
		return FINISH.equalsIgnoreCase(status);
	}

	public boolean isGps() {
		return isGps;
	}

	public boolean isLocationtaskFinish() {
		return FINISH.equalsIgnoreCase(status)
				|| INGORE.equalsIgnoreCase(status);
	}

	public boolean isUnbind() {
		return isUnbind;
	}

	/**
	 * A locked status always gives false. An unlocked status gives false only while
	 * preconditionTask exists and its needAnswer reports true. Any other status, including null,
	 * finish or INGORE, gives true.
	 */
	public boolean isUnlock() {
		if (LOCK.equalsIgnoreCase(status)) {
			return false;
		}
		if (UNLOCK.equalsIgnoreCase(status)) {
			if (preconditionTask != null && preconditionTask.needAnswer()) {
				return false;
			}
		}
		return true;
	}

	public void setAnchorCenter(boolean anchorCenter) {
		this.anchorCenter = anchorCenter;
	}

	public void setContentMode(int contentMode) {
		this.contentMode = contentMode;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFinishDesc(String finishDesc) {
		this.finishDesc = finishDesc;
	}

	public void setGps(boolean isGps) {
		this.isGps = isGps;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIconShow(int iconShow) {
		this.iconShow = iconShow;
	}

	public void setId(long taskId) {
		id = taskId;
	}

	public void setIsGps(boolean isGps) {
		this.isGps = isGps;
	}

	public void setIsUnbind(boolean isUnbind) {
		this.isUnbind = isUnbind;
	}

	public void setLaititude(double laititude) {
		this.laititude = laititude;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	public void setMyTripModelId(long myTripModelId) {
		this.myTripModelId = myTripModelId;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public void setPreconditionTask(TaskBean preconditionTask) {
		this.preconditionTask = preconditionTask;
	}

	public void setSafetyZone(int safetyZone) {
		this.safetyZone = safetyZone;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * A null or empty status is left unchanged. Otherwise it is lowercased with the default
	 * locale, so "LOCKED" becomes "locked".
	 */
	public void setStatusToLower() {
		if (!StringUtils.isEmpty(status)) {
			status = status.toLowerCase();
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTraceStartTime(int traceStartTime) {
		this.traceStartTime = traceStartTime;
	}

	public void setTriggerMode(int triggerMode) {
		this.triggerMode = triggerMode;
	}

	public void setTripUpdateDate(long tripUpdateDate) {
		this.tripUpdateDate = tripUpdateDate;
	}

	public void setUnbind(boolean isUnbind) {
		this.isUnbind = isUnbind;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setVLatitude(double vLatitude) {
		this.vLatitude = vLatitude;
	}

	public void setVLongitude(double vLongitude) {
		this.vLongitude = vLongitude;
	}

	public void setWorkRange(long workRange) {
		this.workRange = workRange;
	}

	/**
	 * Sets only id; anchorCenter gets true from its field initializer.
	 */
	public LocationTaskBean(long taskId) {
		super();
		id = taskId;
	}

	private double vLatitude;
	private double vLongitude;

	/**
	 * Reads fields in the exact order writeToParcel writes them. A -1 long becomes a null date,
	 * and any nonzero byte reads as true.
	 */
	protected LocationTaskBean(Parcel in) {
		coverImg = in.readString();
		long tmpCreateDate = in.readLong();
		createDate = tmpCreateDate == -1 ? null : new Date(tmpCreateDate);
		status = in.readString();
		id = in.readLong();
		myTripModelId = in.readLong();
		preCondition = in.readString();
		description = in.readString();
		// TaskBean's class loader is passed so that the nested Parcelable can be rebuilt.
		preconditionTask = in.readParcelable(TaskBean.class.getClassLoader());
		locationDesc = in.readString();
		title = in.readString();
		long dateTime = in.readLong();
		updateDate = dateTime != -1 ? new Date(dateTime) : null;
		tripUpdateDate = in.readLong();
		laititude = in.readDouble();
		longtitude = in.readDouble();
		workRange = in.readLong();

		finishDesc = in.readString();
		seq = in.readInt();
		icon = in.readString();
		size = in.readInt();
		anchorCenter = in.readByte() != 0;
		vLatitude = in.readDouble();
		vLongitude = in.readDouble();
		isGps = in.readByte() != 0;
		isUnbind = in.readByte() != 0;
		triggerMode = in.readInt();
		contentMode = in.readInt();
		iconShow = in.readInt();
		traceStartTime = in.readInt();
		safetyZone = in.readInt();
	}

	public LocationTaskBean() {
		anchorCenter = true;
	}

	/**
	 * anchorCenter is taken as a Boolean that may be null, and null then reads as true. status,
	 * hasTasks and createDate are not parameters and stay null.
	 */
	public LocationTaskBean(String coverImg, Long localId, Long id,
			long myTripModelId, String preCondition, String description,
			TaskBean preconditionTask, String locationDesc, String title,
			Date updateDate, long tripUpdateDate, double laititude,
			double longtitude, long workRange, String finishDesc, String icon,
			int size, Boolean anchorCenter, int seq, double vLatitude,
			double vLongitude, boolean isGps, boolean isUnbind,
			int triggerMode, int contentMode, int iconShow, int traceStartTime,
			int safetyZone) {
		super();
		this.coverImg = coverImg;
		this.localId = localId;
		this.id = id;
		this.myTripModelId = myTripModelId;
		this.preCondition = preCondition;
		this.description = description;
		this.preconditionTask = preconditionTask;
		this.locationDesc = locationDesc;
		this.title = title;
		this.updateDate = updateDate;
		this.tripUpdateDate = tripUpdateDate;
		this.laititude = laititude;
		this.longtitude = longtitude;
		this.workRange = workRange;
		this.finishDesc = finishDesc;
		this.icon = icon;
		this.size = size;
		this.anchorCenter = anchorCenter;
		this.seq = seq;
		this.vLatitude = vLatitude;
		this.vLongitude = vLongitude;
		this.isGps = isGps;
		this.isUnbind = isUnbind;
		this.triggerMode = triggerMode;
		this.contentMode = contentMode;
		this.iconShow = iconShow;
		this.traceStartTime = traceStartTime;
		this.safetyZone = safetyZone;
	}

	/**
	 * Boxed overload; passing null brings back the default-true behaviour of the getters.
	 */
	public void setAnchorCenter(Boolean anchorCenter) {
		this.anchorCenter = anchorCenter;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Two beans are equal when their ids match, and any other object falls back to identity.
	 * hashCode uses the same id, with 0 for null, so equal beans hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof LocationTaskBean) {
			LocationTaskBean b = (LocationTaskBean) o;
			return id.equals(b.id);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
