/*
 * Immutable event that names, by customId, the item a repair is requested for.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 请求修复 customId 对应的装备（如触发的地雷）。
 */
public class RequestRepairEvent {

    private final String customId;

    public RequestRepairEvent(String customId) {
        this.customId = customId;
    }

    public String getCustomId() {
        return customId;
    }
}
