// Plain stand-in for the push SDK's (com.umeng.message) UmengNotifyClickActivity, written from the app's callers.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Started with a notification's intent (its "body" extra), hands that intent to onMessage after onCreate. */
public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("body")) {
            new Handler(Looper.getMainLooper()).post(() -> onMessage(intent));
        }
    }

    public void onMessage(Intent intent) {
    }
}
