package com.belnovan.fb.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import playtask.PlayTask;
import playtask.PlayTaskCompleteListener;
import playtask.PlayTaskFailureListener;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class RateDialogFragment extends DialogFragment
{
    private final AppCompatActivity hostActivity;

    private ReviewManager reviewManager;

    private RateDialogFragment rateDialog;

    public RateDialogFragment( AppCompatActivity activity )
    {
        hostActivity = activity;
    }

    public void requestReview()
    {
        PlayTask<ReviewInfo> infoTask;

        infoTask = reviewManager.requestReviewFlow();
        infoTask.addCompleteListener(new PlayTaskCompleteListener<ReviewInfo>()
        {
            @Override
            public void onComplete(PlayTask<ReviewInfo> task)
            {
                ReviewInfo reviewInfo;
                PlayTask<Void> flowTask;

                if( task.isSuccessful() )
                {
                    reviewInfo = task.getResult();
                    flowTask = reviewManager.launchReviewFlow(hostActivity, reviewInfo);

                    flowTask.addCompleteListener(
                            new PlayTaskCompleteListener<Void>()
                            {
                                @Override
                                public void onComplete(PlayTask<Void> task)
                                {
                                    // Dismiss whatever the outcome of the review flow.
                                    rateDialog.p2();
                                }
                            });

                    flowTask.addFailureListener( new PlayTaskFailureListener( )
                    {
                        @Override
                        public void onFailure( Exception e )
                        {
                            Toast.makeText( hostActivity, "Rating Failed", Toast.LENGTH_SHORT ).show( );
                            rateDialog.p2();
                        }
                    });
                }
                else
                {
                    // The review request did not succeed.
                    rateDialog.p2();
                }
            }
        });

        infoTask.addFailureListener( new PlayTaskFailureListener( )
        {
            @Override
            public void onFailure( Exception e )
            {
                Toast.makeText( hostActivity, "In-App Request Failed", Toast.LENGTH_SHORT ).show( );
                rateDialog.p2();
            }
        });
    }

    @Override
    public void J0( Bundle savedInstanceState)
    {
        super.J0(savedInstanceState);
        // Constructs and provides access to ReviewManager class.

        reviewManager = ReviewManagerFactory.create( hostActivity );
        rateDialog = this;
        requestReview( );
    }
}
