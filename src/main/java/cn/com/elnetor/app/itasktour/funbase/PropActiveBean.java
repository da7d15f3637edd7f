/*
 * Immutable holder of a single message string set at construction.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 装备被激活：msg 为装备的资源地址。
 */
public class PropActiveBean {

    private final String msg;

    public PropActiveBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
