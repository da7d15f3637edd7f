/*
 * Chooses once, at construction, which RxJava schedulers a stream is moved onto, then applies that
 * choice to every Observable passed through it with compose. The two constructor flags map to one
 * of four ThreadMode2 values, and apply switches on the stored value to add subscribeOn,
 * unsubscribeOn and observeOn steps using the io scheduler and the Android main thread.
 */
package rx.transform;

import rx.model.ThreadMode2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerTransformer<T> implements ObservableTransformer<T, T> {

    private ThreadMode2 scheduler;

    public SchedulerTransformer(boolean single, boolean observeOnMainThread) {
        this.scheduler = selectMode(single, observeOnMainThread);
    }

    /**
     * Single requests only change where results are observed (main or io) and keep the caller's
     * subscription thread; other streams also subscribe and dispose on io. For example,
     * single=false with observeOnMainThread=true gives _io_main.
     */
    private ThreadMode2 selectMode(boolean singleRequest, boolean observeOnMainThread) {
        if (singleRequest) {
            return observeOnMainThread ? ThreadMode2._main : ThreadMode2._io;
        }
        return observeOnMainThread ? ThreadMode2._io_main : ThreadMode2._io_io;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        switch (scheduler) {
            case _main:
                return upstream.observeOn(AndroidSchedulers.mainThread());
            case _io_io:
                return upstream
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io());
            case _io_main:
                return upstream
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            // A single request that does not observe on the main thread gets its results on io.
            case _io:
                return upstream.observeOn(Schedulers.io());
            // Only reached for a ThreadMode2 value that selectMode never returns; the stream
            // passes through unchanged.
            default:
                return upstream;
        }
    }
}
