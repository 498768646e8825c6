/*
 * Exercises the student's own camera window in a live class opened through the LiveClass helpers.
 * Before each test, `openClass` joins room 20001 and finds the local video window. `invite` has
 * the room send `inviteCamera(true)` and returns the confirmation dialog. `accept` presses its
 * positive button and waits for the window's width to go from 1 to `WRAP_CONTENT`. The tests read
 * shared state from three places: the room Player, the PlayerLive singleton and the window's
 * layout params. They check placement, dragging, closing, withdrawn invitations, that a frame
 * reaches the video engine, and the missing-permission tip.
 */
package com.gensee.view.beauty;

import static com.gensee.live.LiveClass.online;
import static com.gensee.live.LiveClass.open;
import static com.gensee.live.LiveClass.room;
import static com.gensee.live.LiveClass.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.player.Player;
import com.gensee.ui.LiveActivity;
import com.gensee.videoparam.VideoParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;

/** The student's own camera in a live class opened from the app's start (MainActivity's form → GSLive). */
@RunWith(RobolectricTestRunner.class)
public class LocalCameraTest {
    private LiveActivity activity;
    private Player room;
    private View window;

    @Before
    public void openClass() {
        online();
        // `open` returns the activity controller, and `get` gives the LiveActivity the tests
        // drive.
        activity = open("20001", "").get();
        room = room();
        assertTrue("not joined", room.isJoined());
        // This window's layout width tells whether it is open: the tests expect 1 while closed and
        // `WRAP_CONTENT` while open.
        window = activity.findViewById(R.id.receiver_local_video_ly);
    }

    private AlertDialog invite() {
        // The invitation arrives asynchronously, so the test polls until a dialog is showing.
        room.inviteCamera(true);
        assertTrue("no invitation", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the message confirms the dialog is the camera invitation and not some other
        // alert.
        assertEquals(activity.getString(R.string.gs_reminder_open_camera_normal),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private RelativeLayout.LayoutParams windowParams() {
        return (RelativeLayout.LayoutParams) window.getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both set to now, with no modifier keys.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
        // Idling the main looper runs any layout changes posted by the touch handler before the
        // test asserts on the margins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void accept() {
        invite().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("window not opened", waitFor(() -> windowParams().width == RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    @Test
    public void acceptedInvitationOpensTheWindowAtItsDefaultPlace() {
        // Before any invitation, the window sits at width 1.
        assertEquals(1, windowParams().width);
        accept();
        assertTrue(room.isCameraOpen());
        assertTrue(PlayerLive.getIns().isVideoCameraOpen());
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals(0, windowParams().leftMargin);
        // After it opens, the window is at its default place: left margin 0 and the top margin
        // given by `getReceiveLocalVideoTop`.
        assertEquals(activity.getReceiveLocalVideoTop(), windowParams().topMargin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.border_rl).getVisibility());
    }

    @Test
    public void refusedWithdrawnOrTeacherClosedCameraEndsClosed() {
        // Refusing the invitation closes the dialog and leaves both the camera and the window
        // closed.
        invite().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertFalse(room.isCameraOpen());
        assertEquals(1, windowParams().width);

        AlertDialog second = invite();
        // Withdrawing an invitation while its dialog is showing dismisses the dialog without
        // opening the camera.
        room.inviteCamera(false);
        assertTrue("dialog stays", waitFor(() -> !second.isShowing()));
        assertFalse(room.isCameraOpen());

        accept();
        // When the teacher closes the camera after the student accepted, the window shrinks back
        // to width 1 and both the room and PlayerLive report the camera closed.
        room.inviteCamera(false);
        assertTrue("window stays", waitFor(() -> windowParams().width == 1));
        assertFalse(room.isCameraOpen());
        assertFalse(PlayerLive.getIns().isVideoCameraOpen());
    }

    @Test
    public void windowDragsAndItsCloseIconClosesTheCamera() {
        accept();
        int top = windowParams().topMargin;
        // The pointer goes down 5 px inside the window's top-left, moves 40 px right and 30 px
        // down, and lifts. The window moves by the same amount: left margin 0 → 40 and top → top +
        // 30.
        touch(MotionEvent.ACTION_DOWN, 5, top + 5);
        touch(MotionEvent.ACTION_MOVE, 45, top + 35);
        touch(MotionEvent.ACTION_UP, 45, top + 35);
        assertEquals(40, windowParams().leftMargin);
        assertEquals(top + 30, windowParams().topMargin);
        assertTrue(room.isCameraOpen());

        View close = activity.findViewById(R.id.receiverLocalVideoCloseIv);
        int[] at = new int[2];
        // A positive width shows the close icon has been laid out, so its screen position is real.
        // The tap is sent through the window at that position, 2 px inside the icon.
        close.getLocationOnScreen(at);
        assertTrue(close.getWidth() > 0);
        touch(MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2);
        touch(MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2);
        assertFalse(room.isCameraOpen());
        assertFalse(PlayerLive.getIns().isVideoCameraOpen());
        // Closing with the icon hides the window (GONE), while a teacher-side close only shrinks
        // it back to width 1.
        assertEquals(View.GONE, window.getVisibility());
    }

    /** After the student accepts, the room opens the local view with its video engine. */
    private Player.VideoEngine acceptAndOpen() {
        accept();
        assertTrue(room.isCameraOpen());
        // The engine is read after the camera opens, so the frame test counts frames on the engine
        // this open used.
        return room.getVideoEngine();
    }

    @Test
    public void aFrameHandedToTheCaptureReachesTheVideoEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants CAMERA and registers front camera "0" with a FULL hardware level, a 1280×720
        // active array, two output sizes and orientation 270, so the camera2 capture has a device
        // it can open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(front);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1280, 720));
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
        c.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", front);

        Player.VideoEngine engine = acceptAndOpen();
        // The capture object is held in a private field of GSLocalVideoView, so reflection reads
        // it from PlayerLive's local texture view.
        Field f = GSLocalVideoView.class.getDeclaredField("mVideoCapture");
        f.setAccessible(true);
        GSVideoCamera2Capture capture = (GSVideoCamera2Capture) f.get(PlayerLive.getIns().getLocalTextureVideoView());
        assertTrue("camera not started", waitFor(capture::isPreviewing));

        // The preview reports running just before its send thread starts, and a frame that comes before
        // is dropped: like the camera, keep handing the frame until the engine has one.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // The buffer is 640 × 480 × 3 / 2 = 460800 bytes, the size of one YUV 4:2:0 frame at
        // 640×480, which matches the width and height passed with it.
        frame[0] = 7;
        assertTrue("frame not sent", waitFor(() -> {
            capture.processVideoData(frame, 640, 480);
            return engine.getFrames() > 0;
        }));
        // The engine keeps the parameters of the last frame it got: the width and height given to
        // `processVideoData`, and a format value the test expects to be 16.
        VideoParam param = engine.getLastParam();
        assertEquals(640, param.width);
        assertEquals(480, param.height);
        assertEquals(16, param.fmt);
    }

    @Test
    public void withoutCameraPermissionTheStudentIsTold() {
        // This test grants no camera permission, so opening the camera is expected to end in the
        // no-permission tip dialog.
        acceptAndOpen();
        String tip = activity.getString(R.string.package_no_camera_perssmion);
        assertTrue("no tip", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && tip.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
    }
}
