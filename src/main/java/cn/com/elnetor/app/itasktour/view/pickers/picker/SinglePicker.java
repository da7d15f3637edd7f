/*
 * One wheel over a list owned by the caller. selectedIndex follows the wheel, each move is sent as
 * text to an optional wheel listener, and on submit the item at selectedIndex goes to the pick
 * listener.
 */
package cn.com.elnetor.app.itasktour.view.pickers.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import cn.com.elnetor.app.itasktour.view.pickers.adapter.ArrayWheelAdapter;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnSingleWheelListener;
import cn.com.elnetor.app.itasktour.view.pickers.model.IPickerViewData;
import cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView;

/**
 * 单项选择器（如性别）
 */
public class SinglePicker<T> extends WheelPicker {

    private final List<T> items;
    private int selectedIndex = 0;
    private OnSingleWheelListener onSingleWheelListener;
    private OnItemPickListener<T> onItemPickListener;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        // An out-of-range index is ignored, keeping the previous choice, which is 0 by default.
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
        }
    }

    public void setOnSingleWheelListener(OnSingleWheelListener listener) {
        this.onSingleWheelListener = listener;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.onItemPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        WheelView wheelView = createWheelView();
        wheelView.setAdapter(new ArrayWheelAdapter<>(items));
        wheelView.setCurrentItem(selectedIndex);
        wheelView.setOnItemPickListener(new OnItemPickListener<T>() {
            @Override
            public void onItemPicked(int index, T item) {
                selectedIndex = index;
                if (onSingleWheelListener != null) {
                    onSingleWheelListener.onWheeled(index, textOf(item));
                }
            }
        });
        // Uses weightWidth. At 0 the wheel takes its content width unless weightEnable is on.
        layout.addView(wheelView, wheelParams(weightWidth));
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (onItemPickListener != null) {
            // With an empty list this get throws, since selectedIndex stays 0.
            onItemPickListener.onItemPicked(selectedIndex, items.get(selectedIndex));
        }
    }

    private String textOf(T item) {
        // Items that supply picker text use it. Anything else goes through String.valueOf, so a
        // null item shows as "null".
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }
}
