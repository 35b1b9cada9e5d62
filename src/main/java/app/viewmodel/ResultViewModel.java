/*
 * ViewModel holding one untyped MutableLiveData, created with the model and kept for its lifetime.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class ResultViewModel extends ViewModel {
  public final MutableLiveData liveData = new MutableLiveData();
}
