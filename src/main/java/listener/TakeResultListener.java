/*
 * A success carries the photo URIs as a list; a failure carries a TakeException with its message
 * and any cause.
 */
package listener;

import android.net.Uri;

import exception.TakeException;

import java.util.List;

/**
 * 拍照结果。
 */
public interface TakeResultListener {

    void takeSuccess(List<Uri> uriList);

    void takeFailure(TakeException exception);

    void takeCancel();
}
