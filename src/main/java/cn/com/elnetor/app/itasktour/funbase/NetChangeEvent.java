/*
 * Immutable event carrying a single flag for whether the network is available.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 网络是否可用。
 */
public class NetChangeEvent {

    private final boolean available;

    public NetChangeEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
