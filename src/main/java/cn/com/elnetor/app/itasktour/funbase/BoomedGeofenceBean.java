/*
 * Mutable record that pairs a Long id with a geofence customId; both stay null until set.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 触发过（爆炸过）的地理围栏，按 customId 记录，避免重复触发。
 */
public class BoomedGeofenceBean {

    private Long id;
    private String customId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

}
