/*
 * Entry activity that records itself as the current activity and then either forwards to the
 * presets screen or simply closes, depending on a boolean extra.
 */
package com.tech.golosomenyalka.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tech.golosomenyalka.utils.Helper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;

/**
 * Launcher. Opens Presets and finishes; started with INTENT_EXTRA_EXIT it only finishes, which is
 * how the application closes itself.
 */
public class LogoActivity extends Activity {

    public static final String INTENT_EXTRA_EXIT = VoicechangerApplication.PACKAGE + ".exit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first, so code without a context of its own finds this activity through Helper,
        // the exit path included.
        Helper.setActivity(this);
        if (!getIntent().getBooleanExtra(INTENT_EXTRA_EXIT, false)) {
            startActivity(new Intent(this, Presets.class));
        }
        // Runs in both branches, so this activity never stays on the back stack.
        finish();
    }
}
