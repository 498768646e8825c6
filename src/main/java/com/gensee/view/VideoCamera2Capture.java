/*
 * Drives an Android camera2 camera as a video source: it opens a camera, shows preview on a
 * SurfaceTexture and turns each frame from a YUV_420_888 ImageReader into one planar byte array
 * passed to processVideoData. Open, switch and release requests are posted to a view HandlerThread
 * so they run one at a time, while device, session, capture and image callbacks run on a separate
 * background HandlerThread. State shared by the two threads is guarded by the inherited
 * cameraLock, and two single-permit semaphores pair each open with its onOpened and onClosed
 * callbacks. Flash, frame rate and touch focus all edit one request builder and reissue the
 * repeating request.
 */
package com.gensee.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * camera2接口支持类
 */

@TargetApi(21)
public class VideoCamera2Capture extends VideoCapture {

    private final static String TAG = "VideoCamera2Capture";
    /**
     * Obtained during an open; the switch path reads it to count the cameras.
     */
    private CameraManager cameraManager;
    /**
     * Characteristics of the camera opened last, or null before the first open. Rotation, flash,
     * frame rate and focus all read it, and most of them check for null first.
     */
    protected CameraCharacteristics characteristics;
    /**
     * Preview target taken from captureCallBack at each open; it is resized to the chosen preview
     * size and added as a session output when not null.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Looper thread that receives the device, session, capture and image callbacks through
     * mBackgroundHandler.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;

    /**
     * Looper thread that runs open, switch and release one after another, in the order they were
     * posted.
     */
    private HandlerThread mViewThread;
    protected Handler mViewHandler;
    /**
     * Message codes for mViewHandler; each one maps to one private action in handleMessage.
     */
    private static final int CAMERA2_DO_SWITCH_CAMERA = 10000000;
    private static final int CAMERA2_RELEASE_CAMERA = 10000001;
    private static final int CAMERA2_OPEN_CAMERA = 10000002;

    /**
     * The reader for the current open. Callbacks compare it by identity and treat null as
     * "released", so frames and callbacks from an earlier session are dropped.
     */
    private ImageReader mImageReader;

    /**
     * One permit, held from the start of an open until onOpened, or by _releaseCamera while it
     * runs, so a release waits for a pending open to reach onOpened.
     */
    private Semaphore mCameraOpenLock = new Semaphore(1);
    /**
     * One permit, taken by each open and returned in onClosed, so a new open blocks until the
     * previous device has reported that it is closed.
     */
    private Semaphore mCameraCloseLock = new Semaphore(1);

    /**
     * The only request builder. Frame-rate, flash and focus changes are made on it and stay in
     * every later request built from it.
     */
    private CaptureRequest.Builder mPreviewBuilder;
    /**
     * Placeholder until an open reads the sensor's active array; focusOnTouch falls back to it
     * when the request has no crop region.
     */
    private Rect mActiveArraySize = new Rect(0, 0, 1, 1);
    /**
     * True from just before openCamera until the first device callback; it blocks a second open
     * and tells onDisconnected and onError whether the open permit is still held.
     */
    private boolean isCameraOpening = false;
    /**
     * Target frame rate that getSuitableFps looks for among the ranges the camera reports.
     */
    private int nBaseFrate = 15;

    /**
     * Both threads start here, so mViewHandler exists before any request is posted; release() is
     * the only place that stops them.
     */
    public VideoCamera2Capture() {
        startViewThread();
        startBackgroundThread();
    }

    /**
     * The null check makes repeated calls start only one thread.
     */
    private void startViewThread() {
        if (mViewThread == null) {
            mViewThread = new HandlerThread("Camera2ViewThread");
            mViewThread.start();
            mViewHandler = new Handler(mViewThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case CAMERA2_DO_SWITCH_CAMERA:
                            _doSwitchCamera();
                            break;
                        case CAMERA2_RELEASE_CAMERA:
                            _releaseCamera();
                            break;
                        case CAMERA2_OPEN_CAMERA:
                            // The camera index boxed by doCameraOpen; a message without an Integer
                            // is ignored.
                            if (null != msg.obj && msg.obj instanceof Integer) {
                                _doCameraOpen((Integer) msg.obj);
                            }
                            break;
                        default:
                            break;
                    }

                }
            };
        }
    }

    /**
     * quitSafely lets messages that are already due run first, and join waits for the thread to
     * end. The fields are cleared only after a successful join, so an interrupted join leaves them
     * set.
     */
    private void stopViewThread() {
        if (mViewThread != null) {
            mViewThread.quitSafely();
            try {
                mViewThread.join();
                mViewThread = null;
                mViewHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as the view thread: the null check keeps this to one thread, and the handler is
     * bound to that thread's looper.
     */
    private void startBackgroundThread() {
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the view thread. It needs preview to have begun, the camera permission and at least
     * two cameras; it then closes the current device, moves to the next index and opens it.
     */
    private void _doSwitchCamera() {
        if (!mBeginPreviewRunning) {
            GenseeLog.w(TAG, "this divice didn't open camera");
            return;
        }

        if (null != captureCallBack && null != captureCallBack.getContext()) {
            int cameraPermission = ActivityCompat.checkSelfPermission(
                    captureCallBack.getContext(),
                    Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                if (null != onCameraPermissionListener) {
                    onCameraPermissionListener.onCameraPermission();
                }
                return;
            }
        }

        // If the id list throws, num stays 0 and the switch is skipped as if there were one
        // camera.
        int num = 0;
        try {
            num = cameraManager.getCameraIdList().length;
        } catch (CameraAccessException err) {
            GenseeLog.e(TAG, "do camera switch ids length failure");
        }
        if (num < 2) {
            GenseeLog.w(TAG, "this divice can't switch camera");
            return;
        }

        // Release must come first, because _doCameraOpen returns at once while mCameraDevice is
        // still set.
        _releaseCamera();
        // The index wraps around, for example with 3 cameras index 2 becomes (2+1)%3 = 0. The same
        // number is used as the camera id string when opening.
        cameraIndex = (cameraIndex + 1) % num;
        _doCameraOpen(cameraIndex);
        // The new index is handed on so it can be kept; it is passed even if the open above
        // failed.
        if (null != iVideoCoreInterface) {
            iVideoCoreInterface.saveCameraId(cameraIndex);
        }
    }

    /**
     * Holds cameraLock, then waits for the open permit. A pending onOpened returns that permit
     * before it takes cameraLock, so the wait ends; onOpened then finds mImageReader null and
     * closes the device it was given.
     */
    private void _releaseCamera() {
        try {
            synchronized (cameraLock) {
                mCameraOpenLock.acquire();

                // The sending side is stopped before the outputs it reads from are closed.
                this.releaseSendThread();

                if (mCaptureSession != null) {
                    mCaptureSession.close();
                }

                if (mCameraDevice != null) {
                    GenseeLog.d(TAG, "videocapture releaseCamera camera not null");
                    // Closing fires onClosed on the background thread, which returns the close
                    // permit taken by the open.
                    mCameraDevice.close();
                } else {
                    GenseeLog.d(TAG, "videocapture releaseCamera camera null");
                }

                if (mImageReader != null) {
                    mImageReader.close();
                }
                // Nulling the reader is the signal that late onOpened and onImageAvailable calls
                // check for.
                mCaptureSession = null;
                mCameraDevice = null;
                mImageReader = null;
            }
        } catch (InterruptedException e) {

        } finally {
            mCameraOpenLock.release();
        }

    }

    /**
     * Runs on the view thread. It checks the permission, takes both permits, reads the camera's
     * characteristics, sizes the preview and the reader, then calls openCamera; the result comes
     * back through deviceStateCallback.
     */
    private void _doCameraOpen(int cameraIndex) {
        if (isCameraOpening || null != mCameraDevice) {
            GenseeLog.d(TAG, "_doCameraOpen cameradevice have opened");
            return;
        }
        if (captureCallBack == null) {
            return;
        }
        // Runs with the characteristics of the camera opened before, or returns early on the first
        // open; onConfigured calls it again once the new ones are loaded.
        caculateRotate();
        mSurfaceTexture = captureCallBack.getSurfaceTexTure();

        // Without a context the permission can't be checked, so the open stops here.
        if (null != captureCallBack && null != captureCallBack.getContext()) {
            int cameraPermission = ActivityCompat.checkSelfPermission(
                    captureCallBack.getContext(),
                    Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                if (null != onCameraPermissionListener) {
                    onCameraPermissionListener.onCameraPermission();
                }
                return;
            }
        } else {
            return;
        }

        try {
            GenseeLog.d(TAG, "_doCameraOpen begin open");
            // Both permits are held from here until the device callbacks hand them back. onOpened
            // returns the open permit (or onDisconnected and onError, while still opening);
            // onClosed returns the close permit. The catch below returns both when openCamera is
            // never reached. Every exit after this point must release what it took.
            mCameraOpenLock.acquire();
            GenseeLog.d(TAG, "_doCameraOpen get Semaphore cameraopenlock success");
            mCameraCloseLock.acquire();
            GenseeLog.d(TAG, "_doCameraOpen get Semaphore cameracloselock success");

            cameraManager = (CameraManager) captureCallBack.getContext().getSystemService(Context.CAMERA_SERVICE);
            // The camera id is the index as a decimal string, for example index 1 opens camera
            // "1".
            characteristics = cameraManager.getCameraCharacteristics("" + cameraIndex);

            // A level below FULL is only logged; the open goes on.
            int hardwarelevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if (hardwarelevel != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL && hardwarelevel != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                GenseeLog.w(TAG, "camera2 feature not support hardwarelevel = " + hardwarelevel);
            }

            mActiveArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
            // mWidth and mHeight are replaced by the size actually chosen, so focus mapping and
            // frame delivery use the real output size.
            Size suiteSize = getOptimalPreviewSize(Arrays.asList(sizes), mWidth, mHeight);
            mWidth = suiteSize.getWidth();
            mHeight = suiteSize.getHeight();
            // At most 2 images can be held at a time; see the close calls in onImageAvailable.
            // Created at the chosen size (not the requested one), so frames match the size they
            // are sent with.
            mImageReader = ImageReader.newInstance(mWidth, mHeight, ImageFormat.YUV_420_888, 2);
            mImageReader.setOnImageAvailableListener(onImageAvailableListener, mBackgroundHandler);
            if (mSurfaceTexture != null) {
                // Without this the texture's buffer size need not match the chosen output size.
                mSurfaceTexture.setDefaultBufferSize(suiteSize.getWidth(), suiteSize.getHeight());
            }

            // Called once the final size is known, so listeners get the chosen size and not the
            // requested one.
            notifyPreviewSize();

            GenseeLog.d(TAG, "Get Suite Preview fbv width = " + suiteSize.getWidth()
                    + " height = " + suiteSize.getHeight());
            GenseeLog.d(TAG, "openCamera cameraIndex = " + cameraIndex);
            // Set just before openCamera so that the catch below and each device callback can
            // clear it.
            isCameraOpening = true;
            cameraManager.openCamera("" + cameraIndex, deviceStateCallback, mBackgroundHandler);

        } catch (Exception e) {
            mCameraOpenLock.release();
            mCameraCloseLock.release();
            // no callback will come: the next open may go ahead, and the reader is let go
            isCameraOpening = false;
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
            e.printStackTrace();
            GenseeLog.e(TAG, "doCameraOpen exception message = " + e.getMessage());
        }
    }

    /**
     * All of these methods run on the background thread, because openCamera was given
     * mBackgroundHandler.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            GenseeLog.d(TAG, "onOpened camera = " + camera);
            // The permit is returned before cameraLock is taken; a _releaseCamera holding
            // cameraLock while it waits for this permit can then finish.
            mCameraOpenLock.release();
            synchronized (cameraLock) {
                mCameraDevice = camera;

                if (mImageReader == null) {
                    //打开完成前已调用release
                    GenseeLog.d(TAG, "onOpened mImageReader have release");
                    mCameraDevice.close();
                    mCameraDevice = null;
                    return;
                }
                try {
                    // The preview template targets both outputs, so each frame reaches the screen
                    // and the reader.
                    mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    List<Surface> surfaces = new ArrayList<>();


                    if (mSurfaceTexture != null) {
                        Surface mSurface = new Surface(mSurfaceTexture);
                        mPreviewBuilder.addTarget(mSurface);
                        surfaces.add(mSurface);
                    } else {
                        GenseeLog.w(TAG, "mSurfaceTexture is null");
                    }


                    if (mImageReader != null) {
                        mPreviewBuilder.addTarget(mImageReader.getSurface());
                        surfaces.add(mImageReader.getSurface());
                    } else {
                        GenseeLog.e(TAG, "mImageReader is null");
                    }
                    // The session comes back in sessionStateCallback; the preview does not start
                    // until onConfigured.
                    mCameraDevice.createCaptureSession(surfaces, sessionStateCallback, mBackgroundHandler);


                } catch (CameraAccessException cameraAccessException) {
                    GenseeLog.e(TAG, "createCaptureRequest previewBuilder CameraAccessException");
                    // without a session there is no preview: the device is closed and the open
                    // reported failed
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
            }

            // Reports true once session creation was requested and false if request creation
            // failed. The early return above, taken when a release came first, skips this report.
            if (null != onCameraInfoListener) {
                onCameraInfoListener.onCameraOpen(null != mCameraDevice);
            }

            // Not reached on the early return above; there the device close fires onClosed, which
            // clears the flag.
            isCameraOpening = false;
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The open permit is still held only while opening (onOpened returns it); the close
            // permit comes back in onClosed, which camera.close() below fires.
            if (isCameraOpening) {
                mCameraOpenLock.release();
            }
            GenseeLog.d(TAG, "onDisconnected camera = " + camera);
            camera.close();
            // Cleared without cameraLock; later users check it for null under the lock.
            mCameraDevice = null;
            isCameraOpening = false;
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            super.onClosed(camera);
            // Returns the close permit taken by the open, which lets the next _doCameraOpen go
            // ahead.
            mCameraCloseLock.release();
            GenseeLog.d(TAG, "onClosed camera = " + camera);
            isCameraOpening = false;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // as in onDisconnected
            if (isCameraOpening) {
                mCameraOpenLock.release();
            }
            GenseeLog.w(TAG, "onError camera = " + camera + " error = " + error);
            camera.close();
            mCameraDevice = null;
            isCameraOpening = false;

            // Reported as a failed open even when the error comes after a successful one.
            if (null != onCameraInfoListener) {
                onCameraInfoListener.onCameraOpen(false);
            }
        }
    };

    /**
     * Runs on the background thread once createCaptureSession in onOpened has finished.
     */
    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            synchronized (cameraLock) {
                // A null device means a release or an error came in between, and the session is
                // not used.
                if (null != mCameraDevice) {
                    GenseeLog.d(TAG, "onConfigured session = " + session.toString());
                    mCaptureSession = session;
                    // Subclass hook, called after the session is stored and before the repeating
                    // request starts.
                    toStartPreview();
                    try {
                        // The frame-rate range is written into the builder, so later flash and
                        // focus requests keep it.
                        Range<Integer>[] fpss = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                        Range<Integer> suiteFps = getSuitableFps(fpss);
                        if (null != suiteFps) {
                            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, suiteFps);
                        } else {
                            GenseeLog.e(TAG, " Get SuiteFps Error!");
                        }
                        mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), sessionCaptureCallback, mBackgroundHandler);
                        mPreviewRunning = true;
                        // Recomputed here because characteristics now belong to the camera that
                        // was just opened.
                        caculateRotate();
                        startSendThread();
                    } catch (CameraAccessException cameraAccessException) {
                        GenseeLog.e(TAG, "setRepeatingRequest cameraAccessException");
                        mPreviewRunning = false;
                        // cameraLock is reentrant, so _releaseCamera can take it again here on the
                        // same thread.
                        _releaseCamera();
                    }
                }
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            GenseeLog.w(TAG, "onConfigureFailed session = " + session.toString());
        }
    };

    /**
     * Both overrides only call super; results of the repeating preview request are not used.
     */
    private CameraCaptureSession.CaptureCallback sessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);

        }
    };

    private long nStartTime = Calendar.getInstance().getTimeInMillis();
    private int frameCount = 0;
    /**
     * Runs on the background thread. The image is acquired under cameraLock only if its reader is
     * current, repacked outside the lock, and delivered under the lock after checking the reader
     * again.
     */
    private ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {

            Image image = null;
            int format = -1;
            Image.Plane[] planes = null;

            try {
                synchronized (cameraLock) {
                    // A reader from an earlier session, or none at all, means the frame is not
                    // taken.
                    if (null == mImageReader || imageReader != mImageReader) {
                        return ;
                    }
                    image = imageReader.acquireNextImage();
                    format = image.getFormat();
                    planes = image.getPlanes();
                }
            }catch (Exception e) {
                GenseeLog.w(TAG, "onImageAvailable acquireNextImage exception = " + e.getMessage());
            }

            // acquireNextImage returns null when no image is queued; an exception also leaves
            // image null.
            if (null == image) {
                return;
            }



            // Images in any other format are closed at once so the reader's two slots don't fill
            // up.
            if (format == ImageFormat.YUV_420_888) {
                try {
                    if (null == planes || planes.length != 3) {
                        GenseeLog.e(TAG, "imagereader format = " + format + " data process exception");
                    } else {
                        ByteBuffer yByteBuffer = planes[0].getBuffer();//Y
                        ByteBuffer uByteBuffer = planes[1].getBuffer();//U
                        ByteBuffer vByteBuffer = planes[2].getBuffer();//V

                        // Rows are copied one by one: a row stride above the width is padding,
                        // not pixels.
                        int width = image.getWidth();
                        int height = image.getHeight();
                        int yRowStride = planes[0].getRowStride();
                        int chromaWidth = width / 2;
                        // Y gets width times height bytes; for example 640x480 gives 307200 bytes,
                        // and U and V get a quarter of that, 76800 each.
                        byte[] ydatas = new byte[width * height];
                        for (int row = 0; row < height; row++) {
                            // For example width 640 with a row stride of 704: row 1 starts at byte
                            // 704, and bytes 640 to 703 of row 0 are skipped.
                            yByteBuffer.position(row * yRowStride);
                            yByteBuffer.get(ydatas, row * width, width);
                        }

                        // Chroma is half the width and half the height, so each plane is a quarter
                        // of the Y size.
                        byte[] udatas = new byte[ydatas.length / 4];
                        byte[] uTempDatas = new byte[uByteBuffer.remaining()];
                        uByteBuffer.get(uTempDatas);
                        int uPixelStride = planes[1].getPixelStride();
                        int uRowStride = planes[1].getRowStride();
                        // Index x maps to row x / chromaWidth and column x % chromaWidth. For
                        // example with chromaWidth 320, row stride 640 and pixel stride 2, x = 321
                        // is row 1, column 1, read at byte 640 + 2 = 642.
                        for (int x = 0; x < udatas.length; x++) {
                            // Takes every pixelStride-th byte of each row. A stride of 2 means U
                            // and V share an interleaved buffer; a stride of 1 means a packed
                            // plane.
                            udatas[x] = uTempDatas[x / chromaWidth * uRowStride + x % chromaWidth * uPixelStride];
                        }

                        byte[] vdatas = new byte[ydatas.length / 4];
                        byte[] vTempDatas = new byte[vByteBuffer.remaining()];
                        vByteBuffer.get(vTempDatas);
                        int vPixelStride = planes[2].getPixelStride();
                        int vRowStride = planes[2].getRowStride();
                        // Same indexing as U, using the V plane's own strides.
                        for (int x = 0; x < vdatas.length; x++) {
                            vdatas[x] = vTempDatas[x / chromaWidth * vRowStride + x % chromaWidth * vPixelStride];
                        }
                        int yLength = ydatas.length;
                        int uLength = udatas.length;
                        int vLength = vdatas.length;
                        // Planes are laid out Y, then V, then U, the same plane order as YV12.
                        byte[] yuvData = new byte[ydatas.length + udatas.length + vdatas.length];

                        System.arraycopy(ydatas, 0, yuvData, 0, yLength);
                        System.arraycopy(vdatas, 0, yuvData, yLength, vLength);
                        System.arraycopy(udatas, 0, yuvData, yLength + vLength, uLength);

                        // A release may have run during the copy, so the reader is checked again
                        // and frames from a closed session are dropped.
                        synchronized (cameraLock) {
                            if (null != mImageReader && imageReader == mImageReader) {
                                // The reader was created at mWidth by mHeight, so these match the
                                // image's size.
                                processVideoData(yuvData, mWidth, mHeight);
                            }
                        }
                    }
                } catch (Exception e) {
                    GenseeLog.e(TAG, "onImageAvailable imiageFormaat = " + format + " data process exception");
                } finally {
                    // Closing here frees one of the reader's two slots on every path through the
                    // block, including failures.
                    image.close();
                }
            } else {
                image.close();
                return;
            }
        }
    };


    /**
     * Empty hook that subclasses may override; onConfigured calls it under cameraLock.
     */
    protected void toStartPreview() {

    }

    /**
     * Subclasses may override this to take frames; the default hands them to the inherited
     * addData.
     */
    protected void processVideoData(byte[] data, int width, int height) {
        addData(data, width, height);
    }

    @Override
    public void setOrientation(int ortation) {
        GenseeLog.d(TAG, "setOrientation ortation = " + ortation);
        int old = orientation;
        super.setOrientation(ortation);
        if (old != orientation) {
            if (mPreviewRunning && null != mCameraDevice) {
                caculateRotate();
                notifyPreviewSize();
            }
        }
    }

    @Override
    public void doCameraSwitch() {
        if (null != mViewHandler) {
            mViewHandler.removeMessages(CAMERA2_DO_SWITCH_CAMERA);
            mViewHandler.sendEmptyMessage(CAMERA2_DO_SWITCH_CAMERA);
        }
    }

    @Override
    protected boolean doCameraOpen() {
        if (null != mViewHandler) {
            Message message = mViewHandler.obtainMessage();
            message.what = CAMERA2_OPEN_CAMERA;
            // The index is read when the message is posted, not when it runs.
            message.obj = cameraIndex;
            mViewHandler.sendMessage(message);
        }
        return false;
    }

    @Override
    public boolean releaseCamera() {
        if (null != mViewHandler) {
            mViewHandler.sendEmptyMessage(CAMERA2_RELEASE_CAMERA);
        }
        return true;
    }

    //选取包含基准帧率的fps范围，上限越小越优先，上限相同时取下限更接近基准的
    private Range<Integer> getSuitableFps(Range<Integer>[] fpss) {
        // Zero means nothing has been chosen yet.
        int nValidMin = 0;
        int nValidMax = 0;

        if (null != fpss && fpss.length > 0) {
            for (int x = 0; x < fpss.length; x++) {
                Range<Integer> range = fpss[x];
                boolean suite = nBaseFrate >= range.getLower() && nBaseFrate <= range.getUpper();
                if (suite) {
                    if (nValidMin <= 0 || nValidMax <= 0) {
                        nValidMin = range.getLower();
                        nValidMax = range.getUpper();
                    } else if (range.getUpper() < nValidMax) {
                        nValidMin = range.getLower();
                        nValidMax = range.getUpper();
                    } else if (range.getUpper() == nValidMax) {
                        if (Math.abs(range.getLower() - nBaseFrate) < Math.abs(nValidMin - nBaseFrate)) {
                            nValidMin = range.getLower();
                            nValidMax = range.getUpper();
                        }
                    }
                }
            }
        }
        Range valid = null;
        if (nValidMin > 0 && nValidMax > 0) {
            GenseeLog.i(TAG, "camera fps fpsMin = " + nValidMin + " fpsMax = " + nValidMax);
            valid = new Range<>(nValidMin, nValidMax);
        } else {
            GenseeLog.w(TAG, "camera suitable fps not found");
            // With no range containing the base rate, the first reported range is used; null when
            // the array is null or empty, and onConfigured then leaves the rate unset.
            valid = (fpss != null && fpss.length > 0) ? fpss[0] : null;
        }

        return valid;
    }

    /**
     * Two passes. The first keeps sizes at least w by h whose ratio is within 0.05 of w/h and
     * picks the height nearest h. For 640x480 with 1920x1080, 800x600, 640x480 and 1280x960 on
     * offer, 1920x1080 fails the ratio check and 640x480 wins with a difference of 0. The second
     * pass, used only if the first finds nothing, picks the nearest height of any size. A null or
     * empty list gives null.
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.05;
        if (sizes == null) {
            return null;
        }

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        double targetRatio = (double) w / h;
        for (Size size : sizes) {
            if (size.getWidth() < w || size.getHeight() < h) {
                continue;
            }

            double ratio = (double) size.getWidth() / size.getHeight();
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // A strict comparison keeps the first size when two heights are equally close.
            if (Math.abs(size.getHeight() - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.getHeight() - h);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.getHeight() - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.getHeight() - h);
                }
            }
        }

        return optimalSize;
    }

    @Override
    protected void caculateRotate() {
        if (null == characteristics) {
            return;
        }
        int rotation;
        // captureCallBack is used without a null check; this is reached only after characteristics
        // have been set by an open.
        Context context = captureCallBack.getContext();
        if (context instanceof Activity) {
            rotation = getCameraDisplayOrientation((Activity) context, characteristics);
        } else {
            if (2 == orientation) {
                rotation = 0;
            } else {
                rotation = 90;
            }
        }
        int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        switch (orientation) {
            case 1:
                videoParam.rotate = (facing == CameraCharacteristics.LENS_FACING_FRONT) ? rotation : (rotation + 180) % 360;
                break;
            case 2:
                videoParam.rotate = rotation;
                break;
            case 10:
                videoParam.rotate = ((facing == CameraCharacteristics.LENS_FACING_FRONT) ? rotation : (rotation + 180) % 360) + 1;
                break;
            case 11:
            case 13:
                videoParam.rotate = ((facing == CameraCharacteristics.LENS_FACING_FRONT) ? rotation : (rotation + 180) % 360) + 2;
                break;
            case 12:
                videoParam.rotate = rotation + 1;
                break;
            default:
                break;
        }

        GenseeLog.d(TAG, "caculateRotate rotation = " + rotation + videoParam.toString() + "face = " + facing);
    }

    /**
     * For example a front camera with sensor orientation 270 on a display at ROTATION_90 gives
     * (270+90)%360 = 0, then (360-0)%360 = 0. A back camera with sensor orientation 90 on an
     * upright display gives (90-0+360)%360 = 90.
     */
    public static int getCameraDisplayOrientation(Activity activity, CameraCharacteristics info) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            result = (info.get(CameraCharacteristics.SENSOR_ORIENTATION) + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.get(CameraCharacteristics.SENSOR_ORIENTATION) - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    public void release() {
        super.release();
        // The threads are stopped after the superclass release, and only the constructor starts
        // them, so this object can't open again after release.
        stopBackgroundThread();
        stopViewThread();
    }

    /**
     * Keeps x within min..max; for example clamp(-5, 0, 100) gives 0 and clamp(120, 0, 100) gives
     * 100.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    //仅部分设备提供支持
    @Override
    public void switchFlashOnOrOff(boolean bOpen) {
        synchronized (cameraLock) {
            if (null == mPreviewBuilder || null == mCaptureSession) {
                GenseeLog.w(TAG, "switchFlashOnOrOff return");
                return;
            }

            if (bOpen) {
                mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }

            try {
                mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        // FLASH_INFO_AVAILABLE is a Boolean that is unboxed here; false before any open.
        return null != characteristics ?
                characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) : false;
    }

    @Override
    public void focusOnTouch(double x, double y, int focusWidth, int focusHeight, int viewWidth, int viewHeight) {
        double realPreviewWidth = mWidth;
        double realPreviewHeight = mHeight;

        int mDisplayRotate;
        // Default for when there is no context; the check below replaces it.
        if (2 == orientation) {
            mDisplayRotate = 0;
        } else {
            mDisplayRotate = 90;
        }


        if (null != captureCallBack && null != captureCallBack.getContext()) {
            Context context = captureCallBack.getContext();
            if (context instanceof Activity) {
                mDisplayRotate = getCameraDisplayOrientation((Activity) context, characteristics);
            } else {
                if (2 == orientation) {
                    mDisplayRotate = 0;
                } else {
                    mDisplayRotate = 90;
                }
            }
        }

        // At 90 or 270 degrees the frame is shown on its side, so width and height swap when
        // mapping from the view.
        if (90 == mDisplayRotate || 270 == mDisplayRotate) {
            realPreviewWidth = mHeight;
            realPreviewHeight = mWidth;
        }

        double scale;
        double leftOffset = 0;
        double topOffset = 0;

        // The preview is scaled to fill the view and the overflow is split evenly. Example:
        // preview 640x480 at 90 degrees becomes 480x640 in a 1080x1920 view; scale = 1920/640 = 3
        // and leftOffset = (480-360)/2 = 60, so a touch at (540, 960) maps to (240, 320).
        if (realPreviewHeight * viewWidth > realPreviewWidth * viewHeight) {
            scale = viewWidth * 1.0 / realPreviewWidth;
            topOffset = (realPreviewHeight - viewHeight / scale) / 2;
        } else {
            scale = viewHeight * 1.0 / realPreviewHeight;
            leftOffset = (realPreviewWidth - viewWidth / scale) / 2;
        }

        x = x / scale + leftOffset;
        y = y / scale + topOffset;

        // Turns the point back into the sensor's frame; in the example above, (240, 320) becomes
        // (320, 480-240) = (320, 240), the centre of a 640x480 frame.
        if (90 == mDisplayRotate) {
            double tmp = x;
            x = y;
            y = mHeight - tmp;
        } else if (270 == mDisplayRotate) {
            double tmp = x;
            x = mWidth - y;
            y = tmp;
        }

        Rect rect = new Rect();
        // Before the open or after release there is no request; the check below then reports the
        // focus failed.
        Rect cropRegion = null == mPreviewBuilder ? null : mPreviewBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        // The active array stands in for the crop region when the request holds none.
        if (null == cropRegion) {
            GenseeLog.e(TAG, "can't get crop region");
            cropRegion = mActiveArraySize;
        }

        double realPreviewImageWidth = cropRegion.width();
        double realPreviewImageHeight = cropRegion.height();


        // The frame is fitted inside the crop region. Example: crop 4000x3000 and frame 640x480
        // have the same ratio, so scale = 4000/640 = 6.25 with no offsets, and (320, 240) maps to
        // (2000, 1500).
        if (mHeight * realPreviewImageWidth > mWidth * realPreviewImageHeight) {
            scale = realPreviewImageHeight * 1.0 / mHeight;
            leftOffset = (realPreviewImageWidth - mWidth * scale) / 2;
            topOffset = 0;
        } else {
            scale = realPreviewImageWidth * 1.0 / mWidth;
            leftOffset = 0;
            topOffset = (realPreviewImageHeight - mHeight * scale) / 2;
        }

        x = x * scale + leftOffset + cropRegion.left;
        y = y * scale + topOffset + cropRegion.top;
        double focusRatio = 0.1;


        // The box spans 10% of the crop region on each axis; in the example, 400 by 300 around
        // (2000, 1500), giving left 1800, right 2200, top 1350 and bottom 1650.
        rect.left = clamp((int) (x - focusRatio / 2 * cropRegion.width()), 0, cropRegion.width());
        rect.right = clamp((int) (x + focusRatio / 2 * cropRegion.width()), 0, cropRegion.width());
        rect.top = clamp((int) (y - focusRatio / 2 * cropRegion.height()), 0, cropRegion.height());
        rect.bottom = clamp((int) (y + focusRatio / 2 * cropRegion.height()), 0, cropRegion.height());

        GenseeLog.d(TAG, " rect left = " + rect.left + " right = " + rect.right + " top = " + rect.top + " bottom = " + rect.bottom);


        // Without an open device, session and builder, the listener is told focus failed and
        // nothing is sent.
        synchronized (cameraLock) {
            if (null == mCameraDevice || null == mCaptureSession || null == mPreviewBuilder) {
                if (null != onCameraInfoListener) {
                    onCameraInfoListener.onManualFocus(false);
                }
                return;
            }

            // The same box, at full weight, is used for both auto-focus and auto-exposure.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{
                    new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX)
            });

            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{
                    new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX)
            });

            // AUTO mode with TRIGGER_START, sent once, runs one focus scan on the region; the
            // repeating request goes on with an idle trigger, and mAfCaptureCallback watches for
            // the lock.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            try {
                mCaptureSession.capture(mPreviewBuilder.build(), mAfCaptureCallback, mBackgroundHandler);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                // Throwing here can leave the START trigger in the builder, and the repeating
                // request unchanged.
                mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), mAfCaptureCallback, mBackgroundHandler);
            } catch (CameraAccessException err) {
                GenseeLog.e(TAG, "setRepeatingRequest failed, " + err.getMessage());
            }
        }
    }

    @Override
    public boolean isSupportFocusAuto() {
        synchronized (cameraLock) {
            if (null == characteristics) {
                return false;
            }
            int[] afs = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (null == afs || afs.length <= 0) {
                return false;
            }
            for (int af : afs) {
                GenseeLog.d(TAG, "isSupportFocusAuto af = " + af);
                // Only AUTO mode counts as support for touch focus. The listed modes are
                // CameraMetadata.CONTROL_AF_MODE_* values.
                if (af == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Gets both partial and total results, so the lock can be seen as soon as the state first
     * shows up.
     */
    private CameraCaptureSession.CaptureCallback mAfCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        private void process(CaptureResult result) {
            // Runs without cameraLock; a release in the meantime makes the result be ignored.
            if (null == mCameraDevice || null == mCaptureSession || null == mPreviewBuilder) {
                return;
            }

            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // Results that carry no AF state are ignored.
            if (null == afState) {
                return;
            }

            GenseeLog.d(TAG, "mAfCaptureCallback afState = " + afState);

            // Either locked state ends the scan. The listener is told whether focus succeeded. The
            // request is reissued with an idle trigger, which keeps the lock, and no callback, so
            // this runs once per touch.
            if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                    || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                try {
                    if (null != onCameraInfoListener) {
                        onCameraInfoListener.onManualFocus(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
                    }
                    mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
                } catch (CameraAccessException e) {
                    GenseeLog.e(TAG, "setRepeatingRequest failed, errMsg: " + e.getMessage());
                }
            }
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            // Partial results are handled in the same way as complete ones.
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }
    };

}
