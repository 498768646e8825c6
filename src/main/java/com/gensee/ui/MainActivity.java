/*
 * Shows a form for joining a live or on-demand room and hands the entered values to GSLive to
 * start playback. onCreate prepares the global GenseeConfig flags and the per-activity
 * preferences, then initWidget wires four spinners, the text fields and the join button before
 * filling them from what the last join saved. The spinner listeners keep serviceType, playerType,
 * isVodPlayOnlyAudio and GenseeConfig.isPVHardDecode in step with the selections. The join click
 * reads these back, stores everything in preferences and builds a PlayParams for GSLive.startLive.
 */
package com.gensee.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.app.APPAplication;
import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.dezhou.R;
import com.gensee.entity.PlayParams;
import com.gensee.utils.Base64;
import com.gensee.utils.GenseeLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private SharedPreferences preferences;
    private EditText mEditDomain;
    private EditText mEditNumber;
    private EditText mEidtAccount;
    private EditText mEidtAccountPwd;
    private EditText mEditNickName;
    private EditText mEditJoinPwd;
    private EditText mEditK;
    private Button mBtnJoin;
    /**
     * Starts as "webcast" to match spinner position 0; the room spinner's listener rewrites it on
     * each selection, and it is saved under PARAMS_SERVICE_TYPE.
     */
    private String serviceType = "webcast";
    /**
     * Starts as "live" to match player-type position 0; it goes both into preferences and into
     * PlayParams.setPlay_type on join.
     */
    private String playerType = "live";
    private Spinner mSpinner;
    private Spinner vodMediaTypeSpinner;
    private Spinner mPlayerTypeSpinner;
    private Spinner spinnerDecode;
    private TextView tvVersion;
    /**
     * Set by the media-type spinner: true only when position 1 is chosen.
     */
    private boolean isVodPlayOnlyAudio = false;
    private CheckBox cbHardEncode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A launcher entry too: it marks the app started, as WelcomeActivity does.
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        super.onCreate(savedInstanceState);
        // Set before the layout is built, so any GenseeConfig reader later in this launch sees
        // two-step mode on.
        GenseeConfig.isTwoStep = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // getPreferences keys the file to this activity, so the values saved on join come back
        // only here on the next onCreate.
        preferences = getPreferences(MODE_PRIVATE);
        initWidget();
    }

    private void initWidget() {

        tvVersion = (TextView) findViewById(R.id.version_tv);
        // Falls back to an empty label when getVersion cannot read the package info.
        tvVersion.setText(getVersion());

        // 互动或旁路直播spinner
        mSpinner = (Spinner) findViewById(R.id.Spinner01);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.webcast_type));
        list.add(getString(R.string.training_type));

        ArrayAdapter<String> adapterRoomType = new ArrayAdapter<String>(this, R.layout.spinner_layout, list);
        adapterRoomType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapterRoomType);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the order the list was filled in: 0 is webcast, 1 is training;
                // any other index leaves serviceType unchanged.
                switch (i) {
                    case 0:
                        serviceType = "webcast";
                        break;
                    case 1:
                        serviceType = "training";
                        break;
                    default:
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // 点播播放类型
        vodMediaTypeSpinner = (Spinner) findViewById(R.id.SpinnerMedia);
        ArrayAdapter<String> adapterMedia = new ArrayAdapter<String>(this, R.layout.spinner_layout, getResources().getStringArray(R.array.vod_media_type));
        adapterMedia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vodMediaTypeSpinner.setAdapter(adapterMedia);
        vodMediaTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                isVodPlayOnlyAudio = (i == 1);

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mPlayerTypeSpinner = (Spinner) findViewById(R.id.player_type_spinner);
        List<String> listPlayer = new ArrayList<String>();
        listPlayer.add(getString(R.string.live_player_type));
        listPlayer.add(getString(R.string.vod_player_type));

        ArrayAdapter<String> adapterPlayer = new ArrayAdapter<String>(this, R.layout.spinner_layout, listPlayer);
        adapterPlayer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPlayerTypeSpinner.setAdapter(adapterPlayer);
        mPlayerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    // Choosing live hides the media-type spinner, since it only applies to vod
                    // playback.
                    case 0:
                        playerType = "live";
                        vodMediaTypeSpinner.setVisibility(View.GONE);
                        break;
                    case 1:
                        vodMediaTypeSpinner.setVisibility(View.VISIBLE);
                        playerType = "vod";
                        break;
                    default:
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        spinnerDecode = (Spinner) findViewById(R.id.SpinnerDecode);
        // Kept hidden, yet its listener still maps position 1 to hardware decoding in the shared
        // GenseeConfig flag.
        spinnerDecode.setVisibility(View.GONE);
        ArrayAdapter<String> adapterSpinnerDecode = new ArrayAdapter<String>(this, R.layout.spinner_layout, getResources().getStringArray(R.array.pvdecode));

        adapterSpinnerDecode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDecode.setAdapter(adapterSpinnerDecode);
        spinnerDecode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Writes straight into global config, so the choice applies to every later
                // session, not just this form.
                GenseeConfig.isPVHardDecode = (i == 1);
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        mEditDomain = ((EditText) findViewById(R.id.gs_domin));
        mEditNumber = ((EditText) findViewById(R.id.gs_numble));
        mEidtAccount = ((EditText) findViewById(R.id.gs_account));
        mEidtAccountPwd = ((EditText) findViewById(R.id.gs_account_psw));
        mEditNickName = ((EditText) findViewById(R.id.gs_nickroom));
        mEditJoinPwd = ((EditText) findViewById(R.id.gs_nickname_psw));
        mEditK = (EditText) findViewById(R.id.gs_k);

        cbHardEncode = (CheckBox) findViewById(R.id.cbHardEncode);

        mBtnJoin = ((Button) findViewById(R.id.gs_bnt_room_join));
        mBtnJoin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String domin = mEditDomain.getText().toString();
                String number = mEditNumber.getText().toString();
                String account = mEidtAccount.getText().toString();
                String psw = mEidtAccountPwd.getText().toString();
                String nickName = mEditNickName.getText().toString();
                String joinpsw = mEditJoinPwd.getText().toString();
                // Only the k value is trimmed; domain and number are checked as typed, so a value
                // of spaces passes the empty test below.
                String k = mEditK.getText().toString().trim();

                // Both domain and number must be non-empty to join; otherwise nothing is saved and
                // only a toast is shown.
                if (!"".equals(domin) && !"".equals(number)) {


                    // commit writes synchronously, so the values are on disk before startLive
                    // runs; the saved playerType and serviceType restore the spinners on the next
                    // launch.
                    preferences.edit()
                            .putString("PARAMS_DOMAIN", domin)
                            .putString("PARAMS_NUMBER", number)
                            .putString("PARAMS_ACCOUNT", account)
                            .putString("PARAMS_PWD", psw)
                            .putString("PARAMS_NICKNAME", nickName)
                            .putString("PARAMS_JOINPWD", joinpsw)
                            .putString("PARAMS_SERVICE_TYPE", serviceType)
                            .putString("PARAMS_PLAYER_TYPE", playerType)

                            .putBoolean("PARAMS_HARD_ENCODE", cbHardEncode.isChecked())
                            .putBoolean("PARAMS_HARD_DECODE", GenseeConfig.isPVHardDecode)
                            .commit();


                    PlayParams playParams = new PlayParams();
                    playParams.setDomain(domin);
                    playParams.setNumber(number);
                    playParams.setPlay_type(playerType);

                    ServiceType roomType = ServiceType.TRAINING;

                    // Room type is derived from the spinner position rather than from serviceType:
                    // position 0 gives WEBCAST, position 1 gives TRAINING.
                    if (mSpinner.getSelectedItemPosition() == 0) {
                        roomType = ServiceType.WEBCAST;
                    } else {
                        roomType = ServiceType.TRAINING;
                    }
                    playParams.setServiceType(roomType);

                    playParams.setLoginAccount(account);
                    playParams.setLoginPwd(psw);
                    playParams.setNickName(nickName);
                    playParams.setJoinPwd(joinpsw);
                    playParams.setK(k);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    String sParams = gson.toJson(playParams);
                    Base64.encode(sParams.getBytes());

                    // The activity is passed as the context for starting the live session.
                    GSLive.getIns().startLive(MainActivity.this, playParams);
                } else {
                    Toast.makeText(MainActivity.this, "域名和编号都不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Restoring runs after every listener is attached, so selections set below go through the
        // same listeners that update serviceType, playerType and the decode flag.
        cbHardEncode.setChecked(preferences.getBoolean("PARAMS_HARD_ENCODE", false));
        // Each field falls back to a built-in default when nothing has been saved yet.
        mEditDomain.setText(preferences.getString("PARAMS_DOMAIN", "beta.videoconf.example"));
        mEditNumber.setText(preferences.getString("PARAMS_NUMBER", "57726439"));
        mEidtAccount.setText(preferences.getString("PARAMS_ACCOUNT", "admin@videoconf.example"));
        mEidtAccountPwd.setText(preferences.getString("PARAMS_PWD", "YOUR_ACCOUNT_PASSWORD"));
        mEditNickName.setText(preferences.getString("PARAMS_NICKNAME", "surport"));
        mEditJoinPwd.setText(preferences.getString("PARAMS_JOINPWD", "YOUR_JOIN_PASSWORD"));

        String caheType = preferences.getString("PARAMS_SERVICE_TYPE", "webcast");
        // A stored value that is neither "webcast" nor "training" leaves the spinner at its
        // default position 0.
        if ("webcast".equals(caheType)) {
            mSpinner.setSelection(0);
        } else if ("training".equals(caheType)) {
            mSpinner.setSelection(1);
        }

        // With no saved value the default is true, which selects position 1, hardware decoding.
        boolean isPvHardDecode = preferences.getBoolean("PARAMS_HARD_DECODE", true);
        spinnerDecode.setSelection(isPvHardDecode ? 1 : 0);

        String playType = preferences.getString("PARAMS_PLAYER_TYPE", "live");
        if ("live".equals(playType)) {
            mPlayerTypeSpinner.setSelection(0);
        } else if ("vod".equals(playType)) {
            mPlayerTypeSpinner.setSelection(1);
            // For vod the hard-encode checkbox is hidden; the live branch does not set its
            // visibility, so it keeps its layout state.
            cbHardEncode.setVisibility(View.GONE);
        }

    }

    private String getVersion() {
        String versionName = "";
        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return versionName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs the key code; handling stays with Activity, so Back still finishes the
        // activity as usual.
        GenseeLog.d(TAG, "onKeyDown keyCode = " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // Logs shortcut keys the same way and leaves their handling to Activity.
        GenseeLog.d(TAG, "onKeyShortcut keyCode = " + keyCode);
        return super.onKeyShortcut(keyCode, event);
    }
}
