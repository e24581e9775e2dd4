/*
 * Holds the current skin name as lifecycle-aware observable data, so observers attached through
 * getSkin see every value passed to setSkin.
 */
package com.dormerio.swiss.skin;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class MySkinMode extends ViewModel {

    private final MutableLiveData<String> skin = new MutableLiveData<>();

    public void setSkin(String value) {
        skin.setValue(value);
    }

    public MutableLiveData<String> getSkin() {
        return skin;
    }
}
