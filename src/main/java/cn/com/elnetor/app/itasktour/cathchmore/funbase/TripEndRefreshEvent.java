package cn.com.elnetor.app.itasktour.cathchmore.funbase;

/**
 * 抓鬼活动结束，结束页需重新取数据（消息 manyFugitives_finish_refresh_data）。
 */
public class TripEndRefreshEvent {
}
