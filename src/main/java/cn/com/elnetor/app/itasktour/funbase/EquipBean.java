/*
 * Holds one equipment item's data as public fields with matching accessors, and maps its text type
 * to drawable icon resources. getIntType turns the type string into a code from 0 to 5.
 * getEquipType then turns that code into an icon id. getEquipIcon does the same icon mapping from
 * a code the caller supplies. The full constructor fills every field except active, intType and
 * canExchange, which keep their defaults until assigned directly.
 */
package cn.com.elnetor.app.itasktour.funbase;

import cn.com.elnetor.app.itasktour.R;

import java.util.Date;

public class EquipBean {

	public Long id;
	public String content;
	public int count;

	public String description;
	public String name;
	public String type;
	public String coverImg;
	public String preCondition;

	public long belongTo;
	public String curl;
	public long artistId;
	public Date createDate;
	public String createBy;
	public Date updateDate;
	public String updateBy;
	public boolean active;

	/**
	 * Overwritten by every getIntType call and read nowhere else, so it only holds the last
	 * computed code.
	 */
	private int intType;

	public boolean canExchange;

	public EquipBean(Long id, String content, int count, String description,
			String name, String type, String coverImg, String preCondition,
			long belongTo, String curl, long artistId, Date createDate,
			String createBy, Date updateDate, String updateBy) {
		super();
		this.id = id;
		this.content = content;
		this.count = count;
		this.description = description;
		this.name = name;
		this.type = type;
		this.coverImg = coverImg;
		this.preCondition = preCondition;
		this.belongTo = belongTo;
		this.curl = curl;
		this.artistId = artistId;
		this.createDate = createDate;
		this.createBy = createBy;
		this.updateDate = updateDate;
		this.updateBy = updateBy;
	}

	/**
	 * Static, and gets the code through getIntType, so a null type or an unknown string lands on
	 * code 0 and the integration icon. getIntType yields only 0 to 5, so each bean gets one of the
	 * six icons.
	 */
	public static int getEquipType(EquipBean equipBean) {
		int type = equipBean.getIntType();
		switch (type) {
		case 0:
			return R.drawable.intergration_icon_57_3;
		case 1:
			return R.drawable.video_icon_64_x_38;
		case 2:
			return R.drawable.audio_53_x_33;
		case 3:
			return R.drawable.text_icon_56_x_32;
		case 4:
			return R.drawable.picture_icon_45_x_50;
		case 5:
			return R.drawable.piece_icon_52_x_37;
		default:
			break;
		}
		return -1;
	}

	public EquipBean() {
		super();
	}

	public long getArtistId() {
		return artistId;
	}

	public long getBelongTo() {
		return belongTo;
	}

	public String getContent() {
		return content;
	}

	public int getCount() {
		return count;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public String getCreateBy() {
		return createBy;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getCurl() {
		return curl;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Unlike getEquipType, this takes the code directly. It sends 0 and every out-of-range code,
	 * such as 7 or -1, to the integration icon instead of returning -1.
	 */
	public int getEquipIcon(int equipType) {
		switch (equipType) {
		case 1:
			return R.drawable.video_icon_64_x_38;
		case 2:
			return R.drawable.audio_53_x_33;
		case 3:
			return R.drawable.text_icon_56_x_32;
		case 4:
			return R.drawable.picture_icon_45_x_50;
		case 5:
			return R.drawable.piece_icon_52_x_37;
		default:
			return R.drawable.intergration_icon_57_3;
		}
	}

	public Long getId() {
		return id;
	}

	/**
	 * Matching is exact and case-sensitive: "video" or a null type gives 0, while both "VIDEO" and
	 * "VEDIO" give 1. The result is stored in intType before it is returned.
	 */
	public int getIntType() {
		if ("TEXT".equals(type)) {
			intType = 3;
		} else if ("VIDEO".equals(type) || "VEDIO".equals(type)) {
			intType = 1;
		} else if ("IMAGE".equals(type)) {
			intType = 4;
		} else if ("AUDIO".equals(type)) {
			intType = 2;
		} else if ("FRAGMENT".equals(type)) {
			intType = 5;
		} else {
			intType = 0;
		}
		return intType;
	}

	public String getName() {
		return name;
	}

	public String getPreCondition() {
		return preCondition;
	}

	public String getType() {
		return type;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public void setBelongTo(long belongTo) {
		this.belongTo = belongTo;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

}
