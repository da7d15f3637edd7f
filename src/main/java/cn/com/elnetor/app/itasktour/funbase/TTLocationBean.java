/*
 * Mutable record for one stored place: coordinates, a text address, and who created and last
 * updated it and when. Three constructors cover an empty bean, a bare point and a full row, and
 * setters can change any field afterwards.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.Date;

/**
 * 一个地点：经纬度和名称（导航的起点、终点等），存于 TTLOCATION_BEAN 表。
 */
public class TTLocationBean {

    private String id;
    private double latitude;
    private double longitude;
    private String address;
    private Date createDate;
    private String createBy;
    private Date updateDate;
    private String updateBy;

    /**
     * Leaves latitude and longitude at 0.0 and every reference field null until setters fill them.
     */
    public TTLocationBean() {
    }

    /**
     * Sets only the point and the address; id and the four audit fields stay null.
     */
    public TTLocationBean(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /**
     * The Date arguments are kept by reference, not copied, so later changes to those Date objects
     * show through the getters.
     */
    public TTLocationBean(String id, double latitude, double longitude, String address, Date createDate,
                          String createBy, Date updateDate, String updateBy) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.createDate = createDate;
        this.createBy = createBy;
        this.updateDate = updateDate;
        this.updateBy = updateBy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * The same holds here: the bean and the caller share this Date instance.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }
}
