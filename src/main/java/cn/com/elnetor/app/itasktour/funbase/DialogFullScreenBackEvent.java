/*
 * Event object carrying a from string and a long position, both set by the only constructor and
 * changeable through setters.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class DialogFullScreenBackEvent {
    private String from;
    private long position;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public DialogFullScreenBackEvent(String from, long position) {
        this.from = from;
        this.position = position;
    }
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

}
