/*
 * Loads the province, city and county list from the bundled asset "citys" off the main thread
 * while a progress dialog is shown. On the main thread it then opens an AddressPicker on that
 * data, preselecting the names passed to execute, or calls listener.onEmpty when nothing was
 * parsed. The hide flags and the listener are read in onPostExecute, so set them before execute.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.view.pickers.entity.Province;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnLinkageListener;
import cn.com.elnetor.app.itasktour.view.pickers.picker.AddressPicker;
import cn.com.elnetor.app.itasktour.view.pickers.util.ConvertUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Params are up to three names that choose the first selection. The result is the parsed province
 * list, which is empty on failure.
 */
public class CityPickerTask extends AsyncTask<String, Void, ArrayList<Province>> {
    private ProgressDialog progressDialog;
    private AddressLoadListener listener;
    private Activity activity;
    /**
     * Any level not passed to execute stays empty, so the picker gets no preselection for it.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";
    private boolean hideProvince = false;
    private boolean hideCounty = false;


    public CityPickerTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The two true arguments make the dialog indeterminate and cancelable. No cancel listener
        // is set, so cancelling only dismisses the dialog while the task keeps running.
        this.progressDialog = ProgressDialog.show(activity, null, "正在初始化数据...", true, true);
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        if (params != null) {
            // Levels are filled from the left: execute("A", "B") sets province A and city B and
            // leaves county empty. Zero params, or more than three, leave all three empty.
            switch (params.length) {
                case 1:
                    selectedProvince = params[0];
                    break;
                case 2:
                    selectedProvince = params[0];
                    selectedCity = params[1];
                    break;
                case 3:
                    selectedProvince = params[0];
                    selectedCity = params[1];
                    selectedCounty = params[2];
                    break;
            }
        }
        ArrayList<Province> data = new ArrayList<>();
        // A failure to open or parse the asset is printed and leaves the list empty, which
        // onPostExecute reports through onEmpty.
        try {
            String json = ConvertUtils.toString(activity.getAssets().open("citys"));
            // TypeToken keeps the generic element type, so Gson builds Province objects.
            Type listType = new TypeToken<ArrayList<Province>>() {}.getType();
            data.addAll((Collection) TasktourApplication.getGson().fromJson(json, listType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        // Returns before touching the dialog or the window when the activity is closing or gone.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        progressDialog.dismiss();
        if (result.size() > 0) {
            AddressPicker picker = new AddressPicker(activity, result);
            picker.setHideProvince(hideProvince);
            picker.setHideCounty(hideCounty);
            picker.setCanLoop(true);//不禁用循环
            picker.setWheelModeEnable(true);
            // The weights in each branch add up to one.
            if (hideCounty) {
                picker.setColumnWeight(1 / 3f, 2 / 3f);//省级和地级的比例为1:2
            } else {
                picker.setColumnWeight(1 / 4f, 3 / 8f, 3 / 8f);//省、市、县级的比例为2:3:3
            }
            picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
            picker.setOnLinkageListener(listener);
            picker.show();
        } else {
            listener.onEmpty();
        }
    }

    /**
     * Adds onEmpty to the linkage callback for the case where no address data was loaded.
     */
    public interface AddressLoadListener extends OnLinkageListener {
        void onEmpty();
    }

    public void setListener(AddressLoadListener listener) {
        this.listener = listener;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

}
