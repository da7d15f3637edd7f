/*
 * One plain JUnit check: a value passed through SchedulerTransformer built with true and false is
 * handled on an RxJava IO thread, and blockingFirst waits for it.
 */
package cn.com.elnetor.app.itasktour.util;

import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;

import org.junit.Test;

import rx.transform.SchedulerTransformer;

/** Plain JUnit: the threads a request's results are delivered on. */
public class SchedulerTransformerTest {

    @Test
    public void singleRequestNotOnMainDeliversOnIo() {
        String thread = Observable.just(1)
                .compose(new SchedulerTransformer<Integer>(true, false))
                .map(i -> Thread.currentThread().getName())
                .blockingFirst();
        // RxJava names the threads of its io() scheduler RxCachedThreadScheduler-N, so this prefix
        // identifies that scheduler.
        assertTrue(thread, thread.startsWith("RxCachedThreadScheduler"));
    }
}
