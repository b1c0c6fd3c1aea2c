/*
 * Base for the Robolectric tests. The @Before method resets the static state that production
 * classes keep between uses: the device evaluation, the engine singleton, the forced camera and
 * display orientations, the continuous-focus flag and the sound loading mode. The helpers register
 * shadow cameras, build a GL10 whose glGetString answers a given name, find the rendering surface
 * and its renderer in a frame layout, and drain the main looper. Tests call the renderer's
 * callbacks directly and poll the load counter to wait for the real GL thread.
 */
package ti.dfusionmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera.CameraInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.FrameLayout;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.camera.tiCameraHandler;
import ti.dfusionmobile.hwswinfo.tiHwSwInfo;
import ti.dfusionmobile.render.tiRenderer;
import ti.dfusionmobile.render.tiSurfaceView;
import ti.dfusionmobile.sound.tiSoundManager;

/**
 * Every test starts from a device not yet evaluated, a new engine and no forced values; the test
 * plays the GL thread, which under Robolectric never gets a surface.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport
{
    @Before
    public void startAfresh()
    {
        // Set by reflection because these fields are private; Integer.MIN_VALUE matches the
        // NOT_FORCED marker in tiCameraHandler and tiRenderer.
        ReflectionHelpers.setStaticField(tiHwSwInfo.class, "_bIsInitialized", false);
        ReflectionHelpers.setStaticField(tiInterface.class, "_instance", null);
        ReflectionHelpers.setStaticField(tiCameraHandler.class, "_cameraForcedOrientation", Integer.MIN_VALUE);
        ReflectionHelpers.setStaticField(tiCameraHandler.class, "_cameraForcedFocusModeContinuous", false);
        ReflectionHelpers.setStaticField(tiRenderer.class, "_displayForcedOrientation", Integer.MIN_VALUE);
        // This field is public and static, so it is set directly.
        tiSoundManager._bIsWantedUsingFileDescriptors = false;
    }

    protected static void addCamera(int id, int facing, int orientation)
    {
        CameraInfo info = new CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    protected static tiInterface engine()
    {
        return tiInterface.getInstance();
    }

    protected static GL10 gl(final String renderer)
    {
        // A dynamic proxy: glGetString returns the given renderer for any argument, and every
        // other GL call returns null.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> method.getName().equals("glGetString") ? renderer : null);
    }

    protected static tiSurfaceView surface(FrameLayout frameLayout)
    {
        // Expects the tiSurfaceView in the layout to carry view id 2.
        return (tiSurfaceView) frameLayout.findViewById(2);
    }

    protected static GLSurfaceView.Renderer renderer(FrameLayout frameLayout)
    {
        // mRenderer is GLSurfaceView's private field holding the renderer passed to setRenderer.
        return ReflectionHelpers.getField(surface(frameLayout), "mRenderer");
    }

    /** The GL thread's surface is created on a GPU; what it posts to the UI thread then runs. */
    protected static void createSurface(FrameLayout frameLayout)
    {
        // The config argument is null because tiRenderer.onSurfaceCreated never reads it.
        renderer(frameLayout).onSurfaceCreated(gl("Stand-in GPU"), null);
        idleMainLooper();
    }

    protected static void waitForTheGLThread(FrameLayout frameLayout) throws InterruptedException
    {
        // Polls every 5 ms for up to 10 seconds; the assertion fails the test if queued loads and
        // unloads never drop to zero in that time.
        long end = System.currentTimeMillis() + 10000;
        while (surface(frameLayout).isLoadingOrUnloading())
        {
            assertTrue("the GL thread ran the load or unload", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // Then runs whatever the GL thread's work posted to the UI thread.
        idleMainLooper();
    }

    protected static void idleMainLooper()
    {
        // Runs every task already queued on Robolectric's main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
