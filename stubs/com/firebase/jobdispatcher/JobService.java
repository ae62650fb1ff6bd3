// Stand-in for the Firebase JobDispatcher library's JobService, which no registry serves.
// It holds only what fcm.MyJobService uses: a Service that a dispatcher runs jobs on.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
