// Plain stand-in for the push SDK's (com.umeng.message) IUmengRegisterCallback, written from the app's callers.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
