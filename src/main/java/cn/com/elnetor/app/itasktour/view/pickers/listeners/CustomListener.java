/*
 * Callback handed a view so the caller can customize its layout.
 */
package cn.com.elnetor.app.itasktour.view.pickers.listeners;

import android.view.View;


public interface CustomListener {
    void customLayout(View v);
}
