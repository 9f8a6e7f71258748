/*
 * Shows the stored notifications in a list. onCreateView binds an empty list to the adapter, then
 * starts LoadNotificationsTask, which reads notifications off the main thread through the helper
 * from AppController's getSyncManager and hands the result to the adapter on the main thread. The
 * recycler's empty view is shown while the adapter has no rows. A back press passes control to a
 * FamilyWallFragment already in the container, or puts a new one there.
 */
package com.belnovan.fb.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.NotificationListAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.model.NotificationItem;

import belnovan.database.FamilyDatabaseHelper;

import java.util.ArrayList;

public class NotificationFragment extends BackHandledFragment {
    private NotificationListAdapter adapter;
    private ArrayList<NotificationItem> notifications;
    private View rootView;
    private EmptyRecyclerView recyclerView;

    /**
     * Set in onCreateView before the load task starts, because the task's doInBackground reads it.
     */
    private FamilyDatabaseHelper notificationRepo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_fragment, container, false);
        notificationRepo = AppController.getInstance().getSyncManager();
        // The adapter starts with an empty list so the recycler can be bound before the background
        // read finishes.
        notifications = new ArrayList<>();
        adapter = new NotificationListAdapter(getActivity(), notifications);

        recyclerView = rootView.findViewById(R.id.notification_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_list_view));
        // Started only after notificationRepo and adapter are set, since doInBackground and
        // onPostExecute use them.
        new LoadNotificationsTask().execute();

        return rootView;
    }

    @Override
    public boolean handleBackPressed() {
        try {
            FamilyWallFragment familyWallFragment = new FamilyWallFragment();
            final FragmentManager currentFragmentManager = getActivity().getSupportFragmentManager();
            final Fragment currentFragment = currentFragmentManager.findFragmentById(R.id.fragment_container);
            // A FamilyWallFragment already in fragment_container decides for itself, and its
            // answer is returned unchanged.
            if ((currentFragment != null)&&(currentFragment instanceof FamilyWallFragment)){
                if (((FamilyWallFragment) currentFragment).handleBackPressed()) {
                    return true;
                } else {
                    return false;
                }
            }
            // Any other fragment, or none, is replaced by a new FamilyWallFragment that slides in
            // from the left, and the press counts as handled.
            FragmentTransaction transaction = currentFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.replace(R.id.fragment_container, familyWallFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
            return true;
        }

        catch (Exception exception){
            // The fallback repeats the swap without the custom animations; if it also throws, the
            // error is logged and true is still returned.
            try {
                FamilyWallFragment familyWallFragment = new FamilyWallFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, familyWallFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
                return true;
            }
            catch (Exception e){
                Log.v("NotificationFragment", "Exception starting home fragment in familymember fragment"+e.getMessage());
                return true;
            }

        }
    }
    /**
     * An inner class, so it reads and writes the fragment's notificationRepo, notifications and
     * adapter fields.
     */
    public class LoadNotificationsTask extends AsyncTask<String,Void, ArrayList<NotificationItem>> {
        @Override
        protected ArrayList<NotificationItem> doInBackground(String[] params) {

            // Runs on the AsyncTask worker thread; the params array is ignored.
            return notificationRepo.getNotifications();
        }
        @Override
        protected void onPostExecute(ArrayList<NotificationItem> result) {
            // The field now points at the result list, and setNotifications hands that same list
            // to the adapter before the refresh.
            notifications = result;
            adapter.setNotifications(notifications);
            adapter.notifyDataSetChanged();
        }

    }
}
