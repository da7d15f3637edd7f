/*
 * Job service that reports job start and stop events to a Messenger supplied in the start intent.
 * It sends message code 10027 on start and 10028 on stop, with the job ID as the payload. The
 * Messenger is only known after onStartCommand runs, so jobs that start before that are logged and
 * dropped.
 */
package cn.com.elnetor.app.itasktour.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

public class UpdateLocationTaskesStatusService extends JobService {
    private static final String LOG_TAG = UpdateLocationTaskesStatusService.class.getSimpleName();

    // Messenger used to send messages back to the activity.
    private Messenger replyMessenger;

    private void sendToActivity(int what, @Nullable Object obj) {
        if (replyMessenger == null) {
            Log.d(LOG_TAG, "Service is bound, not started. There's no callback to send a message to.");
            return;
        }

        // Message.obtain takes a pooled instance instead of allocating a new one.
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;

        try {
            replyMessenger.send(m);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error passing service object back to activity.");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(LOG_TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(LOG_TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the stored Messenger with the one in this intent, or with null if
        // the extra is absent.
        replyMessenger = intent.getParcelableExtra("cn.com.elnetor.app.itasktour.MESSENGER_INTENT_KEY");

        // The service should not be restarted if its process is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        sendToActivity(10027, params.getJobId());

        // Returning false tells the scheduler the job is already finished, so no stop call is
        // expected for it.
        return false; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        sendToActivity(10028, params.getJobId());

        Log.i(LOG_TAG, "on stop job: " + params.getJobId());

        return false; // Answers the question: "Should this job be retried?"
    }

}
