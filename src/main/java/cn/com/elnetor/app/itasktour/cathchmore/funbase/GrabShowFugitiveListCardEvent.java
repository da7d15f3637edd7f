/*
 * Carries one long tracker id, which the only constructor requires and the setter can later
 * replace.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class GrabShowFugitiveListCardEvent {
    private long lockTrackerId;

    public GrabShowFugitiveListCardEvent(long lockTrackerId){
        this.lockTrackerId = lockTrackerId;
    }

    public long getLockTrackerId() {
        return lockTrackerId;
    }

    public void setLockTrackerId(long lockTrackerId) {
        this.lockTrackerId = lockTrackerId;
    }
}
