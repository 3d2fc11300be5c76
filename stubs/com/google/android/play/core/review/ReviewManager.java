/*
 * Stand-in for Google Play's in-app review. The Play Store can't run here: requesting a review
 * flow succeeds with a ReviewInfo, and launching it completes successfully, as the store does
 * whether or not it showed the dialog. The tasks are those of play-services-tasks.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
