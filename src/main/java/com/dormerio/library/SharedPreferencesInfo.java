/*
 * Wraps one private preferences file named "SP" with typed save and load helpers and a boolean
 * "code" accessor. Each save opens its own editor and calls commit, which writes to disk before it
 * returns. Missing keys load as "", false, 0 or 0L.
 */
package com.dormerio.library;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesInfo {

     private Boolean code;
     Context context;
     SharedPreferences sp ;

    public SharedPreferencesInfo(Context context){
        this.context = context;
        sp = this.context.getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    public void SaveString(String key,String value){
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key,value);
        edit.commit();
    }

    public String LoadString(String key){
        return sp.getString(key,"");
    }

    public void SaveBoolean(String key,boolean value){
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }
    public boolean LoadBoolean(String key){
        return sp.getBoolean(key, false);
    }

    public void SaveInt(String key,int value){
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.commit();
    }
    public int LoadInt(String key){
        return sp.getInt(key, 0);
    }

    public void SaveLong(String key,long value){
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.commit();
    }
    public long LoadLong(String key){
        return sp.getLong(key, 0);
    }

    private final String CODE ="code";

    public Boolean getCode() {

        // The value lives only in preferences under the key "code"; an absent key reads as false.
        return LoadBoolean(CODE);
    }

    public void setCode(Boolean code) {

        // A null argument is unboxed to boolean here and throws NullPointerException.
        SaveBoolean(CODE,code);

    }
}
