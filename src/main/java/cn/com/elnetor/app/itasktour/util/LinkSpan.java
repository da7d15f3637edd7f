/*
 * Declares a package-private clickable text span whose click handler does nothing.
 */
package cn.com.elnetor.app.itasktour.util;

import android.text.style.ClickableSpan;
import android.view.View;

class LinkSpan extends ClickableSpan {

    @Override
    public void onClick(View widget) {
    }
}
