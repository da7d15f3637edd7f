package cn.com.elnetor.app.itasktour.funbase;

/**
 * 活动地图上的 NPC：位置和图标。
 */
public class NPCBean {

    private double latitude;
    private double longitude;
    private String img;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getImg() {
        return img;
    }

}
