/*
 * Shows a splash screen with the app version, then after a 500 ms countdown asks for storage,
 * camera and audio permissions under request code 1000. Whether they are granted or refused, the
 * annotated callbacks both call enter. enter opens the school selection screen when no school code
 * is stored and the pages screen otherwise, then closes this one.
 */
package com.gensee.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.dezhou.R;
import com.gensee.permission.PermissionFail;
import com.gensee.permission.PermissionSucceed;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;

public class WelcomeActivity extends Activity {
	private static final String TAG = "WelcomeActivity";
	private EditText etTest;
	private CountDownTimer cdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the app status to normal before anything else runs.
		APPAplication.appStatus = APPAplication.APP_NORMAL;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Only onFinish matters: once the 500 ms are up, the permission request starts, and onTick
		// does nothing.
		cdt = new CountDownTimer(500, 400) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				processRuntimePermission();
			}
		}.start();

		TextView tvVersionName = (TextView) findViewById(R.id.tvVersionName);
		tvVersionName.setText("v" + GenseeUtils.getVersionName(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving within the 500 ms stops the timer, so nothing starts from a closed screen.
		cdt.cancel();
	}

	private void processRuntimePermission() {
		PermissionsHelper.with(this)
				.requestCode(1000)
				.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
				.request();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the result to the helper, which calls the method annotated for request code 1000
		// as success or failure.
		PermissionsHelper.requestPermissionResult(this, requestCode, permissions);
	}

	@PermissionSucceed(requestCode = 1000)
	protected void permissionStorageSucceed() {
		enter();
	}

	@PermissionFail(requestCode = 1000)
	protected void permissionStorageFail() {
		// Refused permissions still lead into the app; the refusal is only logged.
		enter();
		GenseeLog.i(TAG, "permissionFail requestCode = 1000");
	}

	private void enter() {
		Intent it = new Intent();
		// The stored school code, with an empty default, decides the next screen: with none, the
		// user first selects a school.
		String schoolCode = PreferUtil.getIns().getString("KEY_SCHOOL_CODE","");
		if (TextUtils.isEmpty(schoolCode)){
			it.setClass(WelcomeActivity.this,
					JoinSelectActivity.class);
		}else {
			it.setClass(WelcomeActivity.this,PagesActivity.class);
		}
		startActivity(it);
		finish();
	}

}
