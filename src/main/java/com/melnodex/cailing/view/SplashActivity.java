/*
 * A launch screen that shows the splash layout. When GlobalState already holds a main activity, it
 * jumps straight to InitiateFragmentActivity and finishes; otherwise it posts a SplashRunnable to
 * run after 500 ms.
 */
package com.melnodex.cailing.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.melnodex.cailing.R;
import com.melnodex.cailing.util.GlobalState;

/**
 * 开机
 *
 */
public class SplashActivity extends FragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initiate);
                
        if(GlobalState.MainActivity != null) {
            Intent intent = new Intent(this, InitiateFragmentActivity.class);
            startActivity(intent);
            finish();
        } else {
            new Handler().postDelayed(new SplashRunnable(this), 500);
        }
    }
}
