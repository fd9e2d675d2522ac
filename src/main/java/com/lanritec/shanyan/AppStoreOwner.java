/*
 * Shares one ViewModelStore, held in a static AtomicReference, across all implementers, so view
 * models fetched through any owner live process-wide; fetchAppViewModel creates them with the
 * Android factory for the implementer's Application.
 */
package com.lanritec.shanyan;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.lanritec.shanyan.impl.AppStoreOwnerImpl;

import java.util.concurrent.atomic.AtomicReference;

public interface AppStoreOwner extends ViewModelStoreOwner {
  static final AtomicReference<ViewModelStore> storeRef = new AtomicReference<>(null);
  
  @Override
  default ViewModelStore getViewModelStore() {
    ViewModelStore instance = storeRef.get();
    if (instance == null) {
      // If threads race, only the first compareAndSet installs its store; re-reading returns that
      // winner, so all callers see one store.
      storeRef.compareAndSet(null, new ViewModelStore());
      return storeRef.get();
    } 
    return instance;
  }
  
  default <T extends ViewModel> T fetchAppViewModel(Class<T> modelClass)
  {
    return new ViewModelProvider(getViewModelStore(),ViewModelProvider.AndroidViewModelFactory.getInstance(fetchApplication())).get(modelClass);
  }

  Application fetchApplication();
  
  static AppStoreOwner get(Context application) {
    return AppStoreOwnerImpl.get(application);
  }
}
