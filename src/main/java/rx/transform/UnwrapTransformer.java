/*
 * Unwraps each ApiResult in a stream to its payload with ResponseMapper, and hands any error,
 * including one raised while mapping, to ErrorResumeFunction to supply a replacement stream.
 */
package rx.transform;

import rx.function.ErrorResumeFunction;
import rx.function.ResponseMapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class UnwrapTransformer<T> implements ObservableTransformer<rx.model.ApiResult<T>, T> {
    @Override
    public ObservableSource<T> apply(Observable<rx.model.ApiResult<T>> upstream) {
        return upstream
                .map(new ResponseMapper<>())
                .onErrorResumeNext(new ErrorResumeFunction());
    }
}
