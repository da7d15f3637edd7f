/*
 * Delayed task that calls refreshTeam on the detail screen.
 */
package cn.com.elnetor.app.itasktour.event;

class RefreshTeamTask implements Runnable{
    final EventDetailAty activity;

    RefreshTeamTask(EventDetailAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshTeam();
    }
}
