/*
 * Base callback for a request's lifecycle: onStart, then onSuccess or onError, plus onCompleted.
 * It also exposes reflective type lookups used to choose the type a response is parsed into.
 */
package request;

import java.lang.reflect.Type;

import exception.ApiException;
import util.TypeUtils;

/**
 * 请求回调
 */
public abstract class RequestCallback<T> {

    public abstract void onStart();
    public abstract void onCompleted();
    public abstract void onSuccess(T t) throws Throwable;
    public abstract void onError(ApiException throwable);

    public Type getRawType() {
        // Both lookups inspect the runtime class, so they see the type arguments a concrete
        // subclass declares, such as new SimpleCallback<List<User>>(){}.
        return TypeUtils.getRawType(this.getClass());
    }

    public Type getType() {
        return TypeUtils.getType(this.getClass());
    }
}
