// Stand-in for the Firebase JobDispatcher library's JobParameters, which no registry serves:
// the job that a dispatcher hands to a JobService.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
