package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class GameOverFinishEvent {
}
