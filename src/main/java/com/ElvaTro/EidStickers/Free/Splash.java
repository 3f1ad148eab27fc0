/*
 * Shows a fading image and text, then after six seconds opens ButtonActivity from a background
 * thread and closes itself; leaving early interrupts that thread so nothing opens.
 */
package com.ElvaTro.EidStickers.Free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class Splash extends AppCompatActivity {
    /**
     * Kept so onDestroy can interrupt the waiting thread.
     */
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView imageView = findViewById(R.id.imageView);
        // One Animation instance drives both views, so they fade together.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        imageView.startAnimation(anim);
        TextView textView = findViewById(R.id.txt);
        textView.startAnimation(anim);
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // 6000 ms is a fixed wait, cut short by onDestroy when the user leaves with back.
                    sleep(6000);
                    Intent i = new Intent(getApplicationContext(), ButtonActivity.class);
                    startActivity(i);
                    // Finishing removes the splash, so back from ButtonActivity does not return to
                    // it.
                    finish();
                    super.run();
                } catch (InterruptedException e) {
                    // An interrupt during the sleep lands here and skips opening ButtonActivity.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onDestroy() {
        // the user left before the wait ended: open nothing
        thread.interrupt();
        super.onDestroy();
    }
}
