package com.belnovan.fb.abstracts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

  protected BackHandlerInterface backHandlerInterface;

  public abstract boolean handleBackPressed();

  /// make sure implement BackHandlerInterface in hosting activity
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fails fast when the host does not implement BackHandlerInterface, because onStart calls the field
    // set here.
    if (!(getActivity() instanceof BackHandlerInterface)) {
      throw new ClassCastException(
          "Hosting activity must implement BackHandlerInterface");
    } else {
      backHandlerInterface = (BackHandlerInterface) getActivity();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    backHandlerInterface.setSelectedFragment(this);
  }

  public interface BackHandlerInterface {

    public void setSelectedFragment(BackHandledFragment backHandledFragment);
  }
}
