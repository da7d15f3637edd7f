// Stand-in for the RTC SDK's beauty filter (its native beauty library): it keeps the levels it is
// given and draws nothing; there is no native filter here.
package beauty;

import android.content.Context;

public class BeautyFilter {
    private boolean enabled;
    private float whiten;
    private float redden;
    private float smoothLevel;

    public void init(Context context, String config, int flags) {
    }

    public void reset() {
        whiten = 0;
        redden = 0;
        smoothLevel = 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onSizeChanged(Context context, int width, int height) {
    }

    public void process(int inTextureId, int width, int height, int outTextureId) {
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
    }

    public void setRedden(float redden) {
        this.redden = redden;
    }

    public void setSmoothLevel(float smoothLevel) {
        this.smoothLevel = smoothLevel;
    }
}
