/*
 * Describes a trip's group chat room: trip id, title, trip tribe, unread count and nested team
 * data. The team tribe and team id are read and written through teamDTO. Their getters return 0
 * when teamDTO is null, and their setters then do nothing, so neither setter can create the team
 * data.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 群组聊天室
 */
public class ChatRoomBean {

    private long tripId;
    private String tripTitle;
    private long tripTribe;
    private int unReadCount;
    private TeamChatDataBean teamDTO;

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getTripTitle() {
        return tripTitle;
    }

    public void setTripTitle(String tripTitle) {
        this.tripTitle = tripTitle;
    }

    public long getTripTribe() {
        return tripTribe;
    }

    public void setTripTribe(long tripTribe) {
        this.tripTribe = tripTribe;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * With no teamDTO this returns 0, and an earlier setTeamTribe(5) would have been dropped.
     */
    public long getTeamTribe() {
        return teamDTO != null ? teamDTO.tribeId : 0;
    }

    public void setTeamTribe(long teamTribe) {
        if (teamDTO != null) {
            teamDTO.tribeId = teamTribe;
        }
    }

    /** The room's trip as the message screen reads it: its id and title. */
    public TripBean toTrip() {
        TripBean trip = new TripBean();
        trip.setId(tripId);
        trip.setTitle(tripTitle);
        return trip;
    }

    public long getTeamId() {
        return teamDTO != null ? teamDTO.id : 0;
    }

    public void setTeamId(long teamid) {
        if (teamDTO != null) {
            teamDTO.id = teamid;
        }
    }

    /**
     * ChatRoomBean reads and writes this class's private fields directly, which Java allows
     * between nested and enclosing classes.
     */
    class TeamChatDataBean {
        private long tribeId;

        private long id;

        public long getTribeId() {
            return tribeId;
        }

        public void setTribeId(long tribeId) {
            this.tribeId = tribeId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

    }

}
