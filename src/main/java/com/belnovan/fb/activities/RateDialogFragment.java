/*
 * Asks Google Play's in-app review API for a review flow as soon as the fragment is created, then
 * dismisses the fragment once the attempt ends. onCreate resolves the host activity, builds the
 * ReviewManager and calls requestReview. requestReview first requests a ReviewInfo and launches
 * the review flow on the host activity only if that request succeeds. Every outcome dismisses the
 * fragment: an unsuccessful request, a failure of either task, or a completed flow. Failures also
 * show a short toast.
 */
package com.belnovan.fb.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class RateDialogFragment extends DialogFragment
{
    /**
     * Activity that the review flow is launched on and that toasts are shown in. The one-argument
     * constructor sets it; if it is still null, onCreate takes it from the attached activity.
     */
    private AppCompatActivity hostActivity;

    private ReviewManager reviewManager;

    /**
     * Points at this same fragment so the anonymous listeners can dismiss it. onCreate assigns it
     * before requestReview runs, so every listener sees it set.
     */
    private RateDialogFragment rateDialog;

    public RateDialogFragment( )
    {
    }

    /**
     * Stores the caller's activity. The no-argument constructor leaves it null, and onCreate
     * covers that case.
     */
    public RateDialogFragment( AppCompatActivity activity )
    {
        hostActivity = activity;
    }

    /**
     * Requires reviewManager and hostActivity to be set, as onCreate does before calling it. The
     * ReviewInfo produced by the first task is what the second task's launch receives.
     */
    public void requestReview()
    {
        Task<ReviewInfo> infoTask;

        infoTask = reviewManager.requestReviewFlow();
        infoTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>()
        {
            @Override
            public void onComplete(Task<ReviewInfo> task)
            {
                ReviewInfo reviewInfo;
                Task<Void> flowTask;

                // A request that finished without success goes to the else branch instead of
                // launching the flow. The failure listener below also fires for that case and adds
                // a toast.
                if( task.isSuccessful() )
                {
                    reviewInfo = task.getResult();
                    flowTask = reviewManager.launchReviewFlow(hostActivity, reviewInfo);

                    flowTask.addOnCompleteListener(
                            new OnCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(Task<Void> task)
                                {
                                    // Dismiss whatever the outcome of the review flow.
                                    rateDialog.dismiss();
                                }
                            });

                    // Adds a toast for a failed flow. The complete listener above also runs for
                    // that failure and dismisses too.
                    flowTask.addOnFailureListener( new OnFailureListener( )
                    {
                        @Override
                        public void onFailure( Exception e )
                        {
                            Toast.makeText( hostActivity, "Rating Failed", Toast.LENGTH_SHORT ).show( );
                            rateDialog.dismiss();
                        }
                    });
                }
                else
                {
                    // The review request did not succeed.
                    rateDialog.dismiss();
                }
            }
        });

        infoTask.addOnFailureListener( new OnFailureListener( )
        {
            @Override
            public void onFailure( Exception e )
            {
                Toast.makeText( hostActivity, "In-App Request Failed", Toast.LENGTH_SHORT ).show( );
                rateDialog.dismiss();
            }
        });
    }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Constructs and provides access to ReviewManager class.

        // Re-created by the system, the fragment has no activity given: it takes its own.
        if( hostActivity == null )
            hostActivity = ( AppCompatActivity ) requireActivity( );
        // The manager must exist before requestReview, which uses it at once.
        reviewManager = ReviewManagerFactory.create( hostActivity );
        rateDialog = this;
        // The request starts on every creation of the fragment, including a re-creation by the
        // system.
        requestReview( );
    }
}
