/*
 * Holds live-check state in LiveData fields for observers; clean resets every field except info
 * and result.
 */
package com.lanritec.shanyan;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class ShanyanViewModel extends AndroidViewModel {

  public MutableLiveData<AliveCheckApiPkg.AliveCheckInfo> info = new MutableLiveData<>();
  public MutableLiveData<AliveCheckApiPkg.CheckResult> result = new MutableLiveData<>();
  public MutableLiveData<Double> score = new MutableLiveData<>();
  public MutableLiveData<Integer> action = new MutableLiveData<>();
  public MutableLiveData<String> videoPath = new MutableLiveData<>();
  public MutableLiveData<String> motion = new MutableLiveData<>();
  public MutableLiveData<String> videoIma = new MutableLiveData<>();
  public MutableLiveData<String> errMsg = new MutableLiveData<>();
  public ShanyanViewModel(Application app) {
    super(app);
  }

  /**
   * Uses postValue, so clean may run off the main thread, but values land later on the main
   * thread; getValue right after may still return old ones, and resets are zero or empty strings,
   * not null.
   */
  public void clean(){
    score.postValue(0D);
    action.postValue(0);
    videoPath.postValue("");
    motion.postValue("");
    videoIma.postValue("");
    errMsg.postValue("");
  }
}
