/*
 * Entry screen with two ways to join: the QR image opens ScanActivity and the code text opens
 * NumberJoinActivity.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gensee.dezhou.R;
import com.gensee.ui.BaseActivity;

public class JoinSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_select);
        findViewById(R.id.iv_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so pressing back from either join screen returns
                // here.
                startActivity(new Intent(JoinSelectActivity.this,ScanActivity.class));
            }
        });

        findViewById(R.id.tv_input_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(JoinSelectActivity.this,NumberJoinActivity.class));
            }
        });
    }
}
