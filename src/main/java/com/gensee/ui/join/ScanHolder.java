/*
 * Scans QR codes from live camera frames or from a gallery picture, decodes them with ZXing on the
 * ThreadPool, and sends the first usable text to the school lookup. The host must forward
 * onResume, onPause, onStop and onActivityResult. The camera opens in onResume, and the preview
 * starts once both the camera and the surface exist, whichever comes second. The volatile busy
 * flag gates the pipeline: it is set before a decode and cleared only when a decode finds nothing,
 * when the code was already refused, or when the lookup fails. While it is set, the preview starts
 * no new decode.
 */
package com.gensee.ui.join;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.gensee.dezhou.R;
import com.gensee.entity.BaseEntity;
import com.gensee.net.NetManager;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scan: the camera preview (or a picture from the album) is decoded with ZXing; the text found
 * is the school code, looked up like NumberJoinActivity does, then the school's login opens.
 */
public class ScanHolder extends BaseHolder implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScanHolder";
    /**
     * Request code passed to the gallery pick and checked in onActivityResult; a result for any
     * other request is ignored there.
     */
    private static final int REQUEST_ALBUM = 1001;
    /**
     * Longest side, in pixels, that a gallery picture is scaled down to (by powers of two) before
     * decoding, so large photos are not decoded at full size.
     */
    private static final int MAX_PICTURE_SIDE = 1024;

    private SurfaceView surfaceView;
    /**
     * The open camera, or null while closed or when opening failed; closeCamera always resets it
     * to null.
     */
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume starts the preview only when this
     * is true; otherwise surfaceCreated starts it.
     */
    private boolean surfaceReady;
    /**
     * A frame is being decoded or a code looked up: further frames are skipped.
     */
    private volatile boolean busy;
    /**
     * The last code the server rejected: the preview keeps showing it, so it is not looked up again.
     */
    private volatile String rejectedCode;

    public ScanHolder(View rootView) {
        super(rootView, null);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        // Registering the callback is what drives surfaceReady and the deferred preview start.
        surfaceView = (SurfaceView) findViewById(R.id.scan_preview);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.scan_back).setOnClickListener(this);
        findViewById(R.id.scan_album).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The holder's context must be an Activity, both for finishing and for starting the
        // picker.
        Activity activity = (Activity) getContext();
        switch (v.getId()) {
            case R.id.scan_back:
                activity.finish();
                break;
            case R.id.scan_album:
                // ACTION_PICK on the media store images lists gallery pictures; the chosen
                // picture's Uri comes back to onActivityResult under REQUEST_ALBUM.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                activity.startActivityForResult(intent, REQUEST_ALBUM);
                break;
            default:
                break;
        }
    }

    public void onResume() {
        // Already open, for example after two resumes without a pause: keep the camera and its
        // preview.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open opens the first back-facing camera. It throws when the camera is in use
            // or not permitted and returns null when there is no back camera; both cases are
            // handled below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            GenseeLog.e(TAG, "open camera failed " + e.getMessage());
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(getContext(), R.string.join_camera_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // Rotates only the on-screen preview for portrait; the frame bytes given to onPreviewFrame
        // stay in sensor orientation.
        camera.setDisplayOrientation(90);
        // If the surface is not ready yet, surfaceCreated starts the preview when it is.
        if (surfaceReady) {
            startPreview(surfaceView.getHolder());
        }
    }

    public void onPause() {
        // closeCamera ignores a second call, so onPause followed by onStop releases the camera
        // once.
        closeCamera();
    }

    public void onStop() {
        closeCamera();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // The display must be set before startPreview. Any failure is only logged, leaving the
            // camera open without frames.
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            GenseeLog.e(TAG, "startPreview failed " + e.getMessage());
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            // Covers the case where onResume opened the camera before the surface existed.
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is left open; the next surfaceCreated attaches the new surface to it.
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Drops frames while a decode or lookup is pending.
        if (busy || data == null) {
            return;
        }
        // Set on the callback thread before handing off, so later frames are dropped until the
        // worker clears it.
        busy = true;
        // The preview size is read here, on the callback thread, while the camera is still open.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int w = size.width;
        final int h = size.height;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The default preview format is NV21, whose first w*h bytes are the luminance
                // plane that this source reads; the crop covers the whole frame.
                String code = decode(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false));
                // Nothing found, or the code the server already refused: clear busy so the next
                // frame is tried.
                if (code == null || code.equals(rejectedCode)) {
                    busy = false;
                } else {
                    // busy stays true until the lookup answers.
                    onCodeFound(code);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick from REQUEST_ALBUM with a Uri is handled; cancelling the picker
        // leaves the scan state untouched.
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        // Blocks preview decoding while the picture is processed.
        busy = true;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadPicture(uri);
                String code = null;
                if (bitmap != null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    // One ARGB int per pixel; for example, a 1000x750 bitmap needs 750000 ints.
                    int[] pixels = new int[w * h];
                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    code = decode(new RGBLuminanceSource(w, h, pixels));
                }
                if (code == null) {
                    // The toast must be shown on the UI thread, so clearing busy is posted along
                    // with it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.join_no_qr_code, Toast.LENGTH_SHORT).show();
                            busy = false;
                        }
                    });
                } else {
                    onCodeFound(code);
                }
            }
        });
    }

    private Bitmap loadPicture(Uri uri) {
        try {
            // Two passes are made. The first reads only the bounds, and the second decodes with a
            // sample size chosen from them. A content stream can be read only once, so it is
            // reopened for the second pass.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. For example, 4000x3000 gives
            // 4000 > 1024 at 1 and 2000 > 1024 at 2, then 1000 at 4, so a 1000x750 bitmap is
            // decoded.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PICTURE_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            GenseeLog.e(TAG, "loadPicture " + uri + " " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the QR code's text, or null when there is none
     */
    private static String decode(LuminanceSource source) {
        // The hints limit the reader to QR codes and let it spend more effort on each image.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            // Surrounding whitespace is dropped, and an empty result counts as no code.
            String text = result.getText() == null ? "" : result.getText().trim();
            return text.length() == 0 ? null : text;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The code is a school code: looked up, then the school's login, as NumberJoinActivity does.
     */
    private void onCodeFound(final String code) {
        GenseeLog.i(TAG, "scanned code:" + code);
        // The context must be a BaseActivity for the loading and error UI below. This method runs
        // on a worker thread, so every UI call is posted.
        final BaseActivity activity = (BaseActivity) getContext();
        post(new Runnable() {
            @Override
            public void run() {
                activity.startLoading();
            }
        });
        NetManager.getIns().getServerSchoolInfo(code, new NetManager.IHttpCallback() {
            @Override
            public void onHttpCallback(final BaseEntity baseEntity) {
                // A 404 from the lookup gets the invalid-school message in place of the server's
                // message.
                if (baseEntity.getCode() == 404) {
                    baseEntity.setMessage(getString(R.string.gs_invalide_school));
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // When checkResp accepts the answer, the scanned text becomes
                        // school_domain for LoginActivity and this screen closes; busy is left
                        // set, so no more frames are handled.
                        if (activity.checkResp(baseEntity)) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("school_domain", code);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            // Remembering the refused code keeps the still-visible code from being
                            // looked up frame after frame; any other code is still tried.
                            rejectedCode = code;
                            busy = false;
                        }
                    }
                });
            }

            @Override
            public void onConnectErr(final int errResId) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A connection error does not set rejectedCode, so the same code is looked
                        // up again on a later frame.
                        activity.stopLoading();
                        activity.showCancelErrMsg(getString(errResId), getString(R.string.gs_sure_1));
                        busy = false;
                    }
                });
            }
        });
    }
}
