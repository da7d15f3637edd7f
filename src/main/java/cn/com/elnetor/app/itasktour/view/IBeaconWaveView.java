/*
 * A wave view that can be tied to a Fragment; start does nothing while that Fragment is not added,
 * and with no Fragment set it starts as the base class does.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

/**
 * 任务详情页的信标水波纹；页面不可见时不再发出新的波纹。
 */
public class IBeaconWaveView extends IBeaconTraceWaveView {

    private Fragment host;

    public IBeaconWaveView(Context context) {
        super(context);
    }

    public IBeaconWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IBeaconWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTaskDetailFragment(Fragment fragment) {
        this.host = fragment;
    }

    @Override
    public void start() {
        // Only starting is blocked; rings already running are left to the base class's stop
        // methods.
        if (host != null && !host.isAdded()) {
            return;
        }
        super.start();
    }
}
