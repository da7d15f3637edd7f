/*
 * Shows a wave animation screen that starts as soon as its layout is inflated. The top bar hides
 * its back icon, but a back press is still handled: the base class is tried first, then the appear
 * listener is asked to remove this view by its tag. Help step 2 closes the view.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.view.InterceptWaveView;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;

import com.amap.api.maps.model.LatLng;

public class InterceptFragment extends BaseGameFragment {

    private OnCompassFragmentListener mListener;
    private InterceptWaveView waveView;

    /**
     * The compass listener is set only through this factory; the no-argument constructor leaves it
     * null.
     */
    public static InterceptFragment newInstance(OnCompassFragmentListener listener) {
        InterceptFragment fragment = new InterceptFragment();
        fragment.mListener = listener;
        return fragment;
    }

    public InterceptFragment() {
        GAME_VIEW_TAG = "intercept";
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();

    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    @Override
    protected void getData() {
        super.getData();
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // Only the icon is hidden; handleBack below still reacts to the system back key.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        if (super.handleBack())
            return true;
        // When neither the base class nor a listener handles the back press, it returns false so
        // the press passes on.
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear(getViewTag(), true);
            return true;
        }
        return false;
    }

    @Override
    protected View init(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intercept, container, false);
        waveView = rootView.findViewById(R.id.waveView);
        waveView.startAnim();
        return rootView;
    }

    @Override
    public void onHelpClick(int currentStep) {
        super.onHelpClick(currentStep);
        // Help step 2 closes this view; other steps get only the base handling.
        if (currentStep == 2) {
            disappear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setParameters(Object... objs) {
        int len = objs.length;

    }

    public void updateMyLocation(LatLng mLatlng) {

    }
}
