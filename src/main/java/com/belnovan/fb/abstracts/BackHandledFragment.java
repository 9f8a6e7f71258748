package com.belnovan.fb.abstracts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

  protected BackHandlerInterface backHandlerInterface;

  public abstract boolean handleBackPressed();

  /// make sure implement BackHandlerInterface in hosting activity
  @Override
  public void J0(Bundle savedInstanceState) {
    super.J0(savedInstanceState);
    // Fails fast when the host does not implement BackHandlerInterface, because g1 calls the field
    // set here.
    if (!(o() instanceof BackHandlerInterface)) {
      throw new ClassCastException(
          "Hosting activity must implement BackHandlerInterface");
    } else {
      backHandlerInterface = (BackHandlerInterface) o();
    }
  }

  @Override
  public void g1() {
    super.g1();
    backHandlerInterface.setSelectedFragment(this);
  }

  public interface BackHandlerInterface {

    public void setSelectedFragment(BackHandledFragment backHandledFragment);
  }
}
