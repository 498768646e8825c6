/*
 * Hosts a ScanHolder built on the inflated scan_layout and forwards pause, stop, resume and
 * activity results to it, leaving the scanning work to the holder.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.dezhou.R;
import com.gensee.ui.BaseActivity;

public class ScanActivity extends BaseActivity {
    private ScanHolder scanHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.scan_layout, null);
        setContentView(view);
        // The holder gets the root view only after setContentView has attached it.
        scanHolder = new ScanHolder(view);
    }

    @Override
    protected void onPause() {
        if (scanHolder != null) {
            // The holder pauses before the activity does, and in onResume it resumes before
            // super.onResume.
            scanHolder.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (scanHolder != null) {
            scanHolder.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (scanHolder != null) {
            scanHolder.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the base activity to dismiss its progress dialog once the activity is torn down.
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (scanHolder != null) {
            // The holder sees each result before the base activity does.
            scanHolder.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
