/*
 * Wraps one TraceTeamTripSummary reference set at construction or through the setter; the getter
 * returns that same object, so changes made through it are seen by every holder.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 追捕任务队伍摘要事件
 *
 */
public class TraceTeamTripSummaryEventBus {

    private TraceTeamTripSummary traceTeamTripSummary;

    public TraceTeamTripSummaryEventBus(TraceTeamTripSummary traceTeamTripSummary) {
        this.traceTeamTripSummary = traceTeamTripSummary;
    }

    public TraceTeamTripSummary getTraceTeamTripSummary() {
        return traceTeamTripSummary;
    }

    public void setTraceTeamTripSummary(TraceTeamTripSummary traceTeamTripSummary) {
        this.traceTeamTripSummary = traceTeamTripSummary;
    }

}
