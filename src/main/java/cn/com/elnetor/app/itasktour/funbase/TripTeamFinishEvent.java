package cn.com.elnetor.app.itasktour.funbase;

/**
 * @describe 通知组队完成
 */
public class TripTeamFinishEvent {
}
