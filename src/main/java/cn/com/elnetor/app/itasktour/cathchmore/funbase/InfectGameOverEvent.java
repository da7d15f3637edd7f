/*
 * Holds an int traceType and a String winnerObj, set through either constructor or the setters;
 * there is no no-argument constructor.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class InfectGameOverEvent {

    private int traceType;

    private String winnerObj;

    /**
     * The one-argument form leaves traceType at its default of 0, so it cannot be told apart from
     * an explicit 0.
     */
    public InfectGameOverEvent(String winnerObj) {
        this.winnerObj = winnerObj;
    }

    public int getTraceType() {
        return traceType;
    }

    public String getWinnerObj() {
        return winnerObj;
    }

    public void setTraceType(int traceType) {
        this.traceType = traceType;
    }

    public void setWinnerObj(String winnerObj) {
        this.winnerObj = winnerObj;
    }

    public InfectGameOverEvent(int traceType, String winnerObj) {
        this.traceType = traceType;
        this.winnerObj = winnerObj;
    }
}
