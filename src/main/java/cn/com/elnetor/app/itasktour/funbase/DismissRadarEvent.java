/*
 * Event object with no fields; its type is the only information it carries.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class DismissRadarEvent {
    public DismissRadarEvent() {
    }
}
