package message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that passes each message to its Callback, so a screen can hand it to a
 * Messenger without subclassing Handler itself.
 */
public class MessageHandler extends Handler {

    public interface Callback {
        void handleMessage(Message msg);
    }

    private final Callback callback;

    public MessageHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
