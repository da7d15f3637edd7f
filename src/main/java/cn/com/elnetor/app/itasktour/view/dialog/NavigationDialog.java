/*
 * Offers navigation to a target point. The constructor inflates dialog_navigation and places the
 * window, setTargetLoaction stores the destination, and uploadDistance shows the straight-line
 * distance from a given position to that target. The navigate button notifies an optional listener
 * and then dismisses, while cancel only dismisses.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class NavigationDialog extends Dialog {

    private OnNavigationDialogClickListener mListener;

    protected TextView distance_tv;

    protected TextView navigation_btn;

    protected TextView cancel_btn;

    private LatLng mTargetGPS;

    public NavigationDialog(Context context) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);
        // Views are built in the constructor rather than in onCreate, so setTargetLoaction and
        // uploadDistance can be called before the dialog is shown.
        initViews();
    }

    public void setOnNavigationDialogClickListener(OnNavigationDialogClickListener listener){
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing until setTargetLoaction has stored a target, or when latLng is null, so the
     * previous text stays as it was.
     */
    public void uploadDistance(LatLng latLng){
        if(mTargetGPS != null && latLng != null){
            // AMapUtils gives the distance in meters as a float; the int cast drops the fraction,
            // so 1234.7 becomes 1234.
            long meter = (int) AMapUtils.calculateLineDistance(mTargetGPS, latLng);
            String[] distanceStr = StringUtils.formatDistanceWithoutUnit((int) meter);
            // When the formatter returns at least two parts, they are joined with a space;
            // otherwise the raw meters are shown, for example "1234 m".
            if(distanceStr != null && distanceStr.length > 1){
                distance_tv.setText(distanceStr[0] + " " + distanceStr[1]);
            }else {
                distance_tv.setText(meter + " m");
            }
        }
    }

    public void setTargetLoaction(LatLng latLng){
        this.mTargetGPS = latLng;
    }

    protected void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_navigation, null);
        setContentView(view);

        distance_tv = (TextView) view.findViewById(R.id.distance_tv);
        navigation_btn = (TextView) view.findViewById(R.id.navigation_btn);
        cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        navigation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and the dialog is dismissed after it runs either way.
                if (mListener != null) {
                    mListener.onNavigationButtonClick();
                }
                dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The window is placed here in the constructor, right after the content is set.
        showDialoginWindow();
    }


    private void showDialoginWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The width is the screen width minus 36 dp in total, which leaves 18 dp on each side once
        // the window is centered; lp.y puts the window 104 dp below the top edge.
        lp.width = DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(getContext(), 36);
        lp.y = DisplayUtil.dip2px(getContext(), 104);
        dialogWindow.setAttributes(lp);
    }

    public interface OnNavigationDialogClickListener {
        void onNavigationButtonClick();
    }
}
