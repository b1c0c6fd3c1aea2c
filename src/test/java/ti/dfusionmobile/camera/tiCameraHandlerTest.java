/*
 * Tests tiCameraHandler through tiComponent and ExampleActivity on Robolectric's shadow cameras.
 * Each test registers cameras, creates the surface so the engine opens, then has the engine call
 * the attach app function. The checks cover which camera opened, its focus mode and orientation,
 * the preview view's place, frame pushes, buffer reuse, focus requests, and pause, resume, detach
 * and destroy. The handler and its camera are read from private fields by reflection.
 */
package ti.dfusionmobile.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.TestSupport;
import ti.dfusionmobile.example.ExampleActivity;
import ti.dfusionmobile.tiComponent;

public class tiCameraHandlerTest extends TestSupport
{
    private static final String FULL_PUSH_MODE = "5189A60867B347DC88819CF62A23450F";

    /** The engine attaches (or detaches) the camera handler, which the UI thread then runs. */
    private static void engineCalls(String function) throws Exception
    {
        // The function is called with no arguments and has to report success; the work it posts to
        // the UI thread runs only when the main looper idles.
        assertTrue(engine().callAppFunction(function, new String[0]));
        idleMainLooper();
    }

    private static tiCameraHandler handler(tiComponent component)
    {
        // Null when no handler is attached.
        return ReflectionHelpers.getField(component, "_cameraHandler");
    }

    private static Camera camera(tiComponent component)
    {
        // Null when the handler has freed its camera.
        return ReflectionHelpers.getField(handler(component), "_camera");
    }

    private static void addBackCameraWithContinuousFocus(int id)
    {
        addCamera(id, CameraInfo.CAMERA_FACING_BACK, 90);
        // The camera is opened only to set its supported focus modes and is released again, so the
        // handler's own open of this id can switch to continuous video focus.
        Camera camera = Camera.open(id);
        shadowOf(camera.getParameters()).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.release();
    }

    private static ActivityController<ExampleActivity> exampleWithAttachedCamera() throws Exception
    {
        // setup() takes the activity through create, start and resume, so the component and its
        // surface exist before the surface is created.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        createSurface(controller.get().frameLayout);
        engineCalls("INTERNAL_attachCameraHandler");
        return controller;
    }

    @Test
    public void theAttachOpensTheBackCameraWithTheForcedValuesAndPushesItsFrames() throws Exception
    {
        // Front at id 0 and back at id 1: seeing id 1 opened shows the back camera was searched
        // for, not just id 0 taken.
        addCamera(0, CameraInfo.CAMERA_FACING_FRONT, 270);
        addBackCameraWithContinuousFocus(1);
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        tiComponent component = example.component;
        // All these requests and setters run before the attach, because the handler reads forced
        // values when it opens the camera.
        component.postRequest(tiComponent.REQ__SET_CAMERA_FOCUS_MODE_CONTINUOUS, null);
        component.postRequest(FULL_PUSH_MODE, null);
        tiComponent.setCameraForcedOrientation(180);
        component.setCameraForcedRawValues(1, 2, 3, 4, 5, 6, 7, 8, true);
        createSurface(example.frameLayout);
        engineCalls("INTERNAL_attachCameraHandler");

        Camera camera = camera(component);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(component.isUsingFrontCamera());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
        // The forced 180 wins over the back camera's reported 90.
        assertEquals(180, shadowOf(camera).getDisplayOrientation());
        // The eight raw values reach the engine in order, followed by the enableFakeImageInsertion
        // flag.
        assertEquals(Arrays.<Object>asList(1, 2, 3, 4, 5, 6, 7, 8, true), engine().getCameraForcedRawValues());

        // the preview sits behind the rendering surface and starts once its surface exists
        SurfaceView preview = (SurfaceView) example.frameLayout.getChildAt(0);
        assertSame(surface(example.frameLayout), example.frameLayout.getChildAt(1));
        // Not previewing yet: the camera is open but its preview surface does not exist, so
        // startPreview returned early.
        assertFalse(shadowOf(camera).isPreviewing());
        SurfaceHolder holder = preview.getHolder();
        // Robolectric never creates the preview surface, so the test calls every registered
        // callback's surfaceCreated, which hands the handler its holder and starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
        {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(new byte[16]);
        shadowOf(camera).invokePreviewCallback(new byte[16]);
        // Each callback invocation is one pushed frame, whatever the array size, since width and
        // height come from the preview size.
        assertEquals(2, engine().getPushedFrames());
    }

    @Test
    public void initializeClearsTheForcedRawValuesButNotTheFocusModeOrOrientation() throws Exception
    {
        addBackCameraWithContinuousFocus(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tiComponent component = new tiComponent(activity);
        component.postRequest(tiComponent.REQ__SET_CAMERA_FOCUS_MODE_CONTINUOUS, null);
        tiComponent.setCameraForcedOrientation(180);
        component.setCameraForcedRawValues(1, 2, 3, 4, 5, 6, 7, 8, false);
        FrameLayout frameLayout = new FrameLayout(activity);
        // The raw values were set before initialize, so the engine is expected to receive none,
        // while the focus mode and orientation still apply at open.
        component.initialize(frameLayout);
        createSurface(frameLayout);
        engineCalls("INTERNAL_attachCameraHandler");

        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera(component).getParameters().getFocusMode());
        assertEquals(180, shadowOf(camera(component)).getDisplayOrientation());
        assertNull(engine().getCameraForcedRawValues());
    }

    @Test
    public void inBufferModeOneBufferGoesRoundAndEachFrameAsksForARender() throws Exception
    {
        addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tiComponent component = new tiComponent(activity);
        FrameLayout frameLayout = new FrameLayout(activity);
        component.initialize(frameLayout, false);
        createSurface(frameLayout);
        engineCalls("INTERNAL_attachCameraHandler");
        // Switching to buffer mode with a camera open re-registers the callback and adds one
        // buffer of the preview size.
        handler(component).setVideoInFullPushMode(false);

        // a real camera drops its buffers when every frame is pushed; Robolectric's keeps them listed
        List<byte[]> buffers = shadowOf(camera(component)).getAddedCallbackBuffers();
        // The last listed buffer is the one that switch added.
        byte[] buffer = buffers.get(buffers.size() - 1);
        // 640 by 480 at 12 bits per pixel gives 460800 bytes.
        assertEquals(640 * 480 * 12 / 8, buffer.length);

        Object glThread = ReflectionHelpers.getField(surface(frameLayout), "mGLThread");
        // GLSurfaceView's private request flag is cleared so that seeing it true afterwards shows
        // this frame called requestRender.
        ReflectionHelpers.setField(glThread, "mRequestRender", false);
        int added = buffers.size();
        shadowOf(camera(component)).invokePreviewCallback(buffer);
        assertEquals(1, engine().getPushedFrames());
        assertTrue((Boolean) ReflectionHelpers.getField(glThread, "mRequestRender"));
        // The callback handed the same array back, so the list grows by exactly that buffer.
        assertEquals(added + 1, buffers.size());
        assertSame(buffer, buffers.get(added));
    }

    @Test
    public void aFrontOnlyDeviceUsesItsFrontCamera() throws Exception
    {
        addCamera(0, CameraInfo.CAMERA_FACING_FRONT, 270);
        // With only a front camera, the back lookup gives -1 and the handler falls back to id 0.
        ExampleActivity example = exampleWithAttachedCamera().get();

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(example.component.isUsingFrontCamera());
        // No orientation is forced here, so the front camera's own 270 is used.
        assertEquals(270, shadowOf(camera(example.component)).getDisplayOrientation());
    }

    @Test
    public void withNoCameraTheAttachFailsAndLeavesNoHandler() throws Exception
    {
        // No camera is registered, so the handler cannot create its camera; the component keeps no
        // handler and the layout holds only the rendering surface.
        ExampleActivity example = exampleWithAttachedCamera().get();

        assertNull(handler(example.component));
        assertFalse(example.component.isUsingFrontCamera());
        assertEquals(1, example.frameLayout.getChildCount());
    }

    @Test
    public void focusIsRequestedNowAndOnADownEventOnceActivated() throws Exception
    {
        addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        ExampleActivity example = exampleWithAttachedCamera().get();
        Camera camera = camera(example.component);

        example.component.doCameraFocusNow();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Cleared so the next assertions see only new focus requests.
        camera.cancelAutoFocus();

        // One ACTION_DOWN at (10, 10), dispatched twice: once with the flag off and once with it
        // on.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        example.component.activateAutoFocusOnDownEvent(false);
        surface(example.frameLayout).dispatchTouchEvent(down);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        example.component.activateAutoFocusOnDownEvent(true);
        surface(example.frameLayout).dispatchTouchEvent(down);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void pauseFreesTheCameraResumeReopensItAndDetachAndTerminateFreeIt() throws Exception
    {
        addCamera(0, CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, CameraInfo.CAMERA_FACING_BACK, 90);
        ActivityController<ExampleActivity> controller = exampleWithAttachedCamera();
        tiComponent component = controller.get().component;
        Camera first = camera(component);

        // The activity's pause reaches onPause, which releases the camera and nulls the field.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertNull(camera(component));
        // Resume reopens the same id 1, the back camera, as a new Camera object.
        controller.resume();
        Camera second = camera(component);
        assertNotSame(first, second);
        assertFalse(shadowOf(second).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Detaching frees the camera, drops the handler and removes the preview view, leaving only
        // the rendering surface.
        engineCalls("INTERNAL_detachCameraHandler");
        assertTrue(shadowOf(second).isReleased());
        assertNull(handler(component));
        assertEquals(1, controller.get().frameLayout.getChildCount());

        // Attaching works again after a detach, and destroying the activity frees that third
        // camera as well.
        engineCalls("INTERNAL_attachCameraHandler");
        Camera third = camera(component);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(third).isReleased());
        assertNull(handler(component));
    }
}
