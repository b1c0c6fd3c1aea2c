/*
 * Checks tiComponent from the requests posted before initialize through to the end of the engine.
 * Requests shape the GLSurfaceView that initialize puts in the layout, and the engine opens only
 * when that surface is created. The surface's private EGL config chooser and client version are
 * read by reflection to see which FSAA, colour, depth and ES version the requests led to. Licence
 * messages, app callbacks, scenario load and unload, pausing, commands and display size are
 * checked through the engine exposed by TestSupport. Receiver records what the component calls
 * back by method name.
 */
package ti.dfusionmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.example.ExampleActivity;
import ti.dfusionmobile.hwswinfo.tiHwSwInfo;
import ti.dfusionmobile.render.tiEGLContext;

public class tiComponentTest extends TestSupport
{
    /** Receives the licence messages and the app function calls. */
    public static class Receiver
    {
        public final List<String> messages = new ArrayList<String>();

        public void onLicence(String msg)
        {
            messages.add(msg);
        }

        /**
         * Though private, this method is still called by name once registered, as the app-function
         * test shows; params are recorded in Arrays.toString form, such as [2, 3].
         */
        private void onCall(String[] params)
        {
            messages.add(Arrays.toString(params));
        }
    }

    /**
     * Built per test instance, so each test gets a fresh, set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The value that the surface's EGL config chooser asks for attribute. */
    private static int chosen(FrameLayout frameLayout, int attribute)
    {
        // The chooser belongs to the surface the component built; calling chooseConfig directly
        // shows which attributes the requests made it ask for.
        tiEGLContext chooser = ReflectionHelpers.getField(surface(frameLayout), "mEGLConfigChooser");
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig config = chooser.chooseConfig(egl, egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY));
        int[] value = new int[1];
        egl.eglGetConfigAttrib(null, config, attribute, value);
        return value[0];
    }

    private static int clientVersion(FrameLayout frameLayout)
    {
        // This is the version GLSurfaceView keeps from setEGLContextClientVersion, read by
        // reflection.
        return ReflectionHelpers.getField(surface(frameLayout), "mEGLContextClientVersion");
    }

    @Test
    public void requestsBeforeInitializeShapeTheSurfaceThatOpensTheEngine()
    {
        tiComponent component = new tiComponent(activity);
        // "0x4" is read as hexadecimal and gives 4 samples; requests posted before initialize are
        // held until initialize builds the surface.
        component.postRequest(tiComponent.REQ__SET_FSAA, new String[] { "0x4" });
        component.postRequest(tiComponent.REQ__SET_EGL_CONTEXT_SCHEME, new String[] { "GLES2_8880D" });
        // The GLES2 renderer type leads to client version 2.
        component.setRendererType(tiComponent.TI_RENDERER_GLES2);
        FrameLayout frameLayout = new FrameLayout(activity);

        assertTrue(component.initialize(frameLayout));
        // A layout without an id is given id 3, whereas one that already has an id keeps it, as
        // the next test shows.
        assertEquals(3, frameLayout.getId());
        assertEquals(4, chosen(frameLayout, EGL10.EGL_SAMPLES));
        // GLES2_8880D asks for 8 bits per colour and no alpha, along with a 16-bit depth buffer.
        assertEquals(8, chosen(frameLayout, EGL10.EGL_RED_SIZE));
        assertEquals(0, chosen(frameLayout, EGL10.EGL_ALPHA_SIZE));
        assertEquals(16, chosen(frameLayout, EGL10.EGL_DEPTH_SIZE));
        assertEquals(2, clientVersion(frameLayout));
        // Initialize only builds the surface; the engine opens when the surface is created, so
        // isInitialized turns true only after that.
        assertFalse(component.isInitialized());

        createSurface(frameLayout);
        assertTrue(component.isInitialized());
    }

    @Test
    public void initializeNeedsALayoutKeepsItsIdAndOpensNothingWithoutAGPU()
    {
        tiComponent component = new tiComponent(activity);
        // Without a layout there is nothing to attach the surface to, so initialize fails.
        assertFalse(component.initialize(null));

        // negative and malformed FSAA requests; a renderer type other than GLES2 is ES 1
        component.postRequest(tiComponent.REQ__SET_FSAA, new String[] { "-2" });
        component.postRequest(tiComponent.REQ__SET_FSAA, new String[] { "four" });
        component.setRendererType("TI_RENDERER_OTHER");
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setId(7);
        assertTrue(component.initialize(frameLayout));
        assertEquals(7, frameLayout.getId());
        // Both FSAA requests are rejected, leaving no samples; the other renderer type asks for no
        // colour size and leaves the client version at 0.
        assertEquals(0, chosen(frameLayout, EGL10.EGL_SAMPLES));
        assertEquals(0, chosen(frameLayout, EGL10.EGL_RED_SIZE));
        assertEquals(0, clientVersion(frameLayout));

        // onSurfaceCreated with this argument leaves the engine closed, so the component stays
        // uninitialized.
        renderer(frameLayout).onSurfaceCreated(gl("Android PixelFlinger 1.4"), null);
        assertFalse(component.isInitialized());
    }

    @Test
    public void exclusionsApplyUnlessARequestDisablesThem()
    {
        tiComponent component = new tiComponent(activity);
        // With both exclusions forced on, the FSAA request is dropped and GLES2_8888D falls to a
        // scheme without alpha, leaving 0 samples and 0 alpha.
        tiHwSwInfo.SetFSAAIsExcludedAPriori(true);
        tiHwSwInfo.SetGLES2_8888DSupportWithExcludedAPrioriAs(true);
        component.postRequest(tiComponent.REQ__SET_FSAA, new String[] { "4" });
        component.postRequest(tiComponent.REQ__SET_EGL_CONTEXT_SCHEME, new String[] { "GLES2_8888D" });
        FrameLayout frameLayout = new FrameLayout(activity);

        component.initialize(frameLayout);
        assertEquals(0, chosen(frameLayout, EGL10.EGL_SAMPLES));
        assertEquals(0, chosen(frameLayout, EGL10.EGL_ALPHA_SIZE));
        // Terminating between runs lets initialize build a fresh surface in the same layout from
        // the current requests.
        component.terminate();

        // With exclusions disabled, the requested 4 samples and 8-bit alpha pass through
        // unchanged.
        component.postRequest(tiComponent.REQ__DISABLE_EXCLUSIONS_ON_FSAA, null);
        component.postRequest(tiComponent.REQ__DISABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME, null);
        component.initialize(frameLayout);
        assertEquals(4, chosen(frameLayout, EGL10.EGL_SAMPLES));
        assertEquals(8, chosen(frameLayout, EGL10.EGL_ALPHA_SIZE));
        component.terminate();

        // Enabling them again restores the excluded result, so the switch works in both
        // directions.
        component.postRequest(tiComponent.REQ__ENABLE_EXCLUSIONS_ON_FSAA, null);
        component.postRequest(tiComponent.REQ__ENABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME, null);
        component.initialize(frameLayout);
        assertEquals(0, chosen(frameLayout, EGL10.EGL_SAMPLES));
        assertEquals(0, chosen(frameLayout, EGL10.EGL_ALPHA_SIZE));
    }

    @Test
    public void theEngineRefusesTheLicenceAndTheDefaultDialogsOKFinishesTheActivity()
    {
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Opening the engine loads the scenario, and with no licence callback registered, the
        // refusal is shown as a dialog naming the scenario.
        createSurface(example.frameLayout);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().contains(ExampleActivity.SCENARIO));
        assertFalse(example.isFinishing());
        // The click is handled through the main looper, which is idled before the finish is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleMainLooper();
        assertTrue(example.isFinishing());
    }

    @Test
    public void aRegisteredLicenceCallbackGetsTheMessageInstead() throws Exception
    {
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Receiver receiver = new Receiver();
        // Registration needs both a receiver and a method name, and refuses either one as null.
        assertFalse(example.component.registerNotificationLicense(null, "onLicence"));
        assertFalse(example.component.registerNotificationLicense(receiver, null));
        assertTrue(example.component.registerNotificationLicense(receiver, "onLicence"));

        // The refusal reaches the receiver, once, instead of a dialog, for the scenario loaded on
        // create.
        createSurface(example.frameLayout);
        assertEquals(1, receiver.messages.size());
        assertTrue(receiver.messages.get(0).contains(ExampleActivity.SCENARIO));

        // once open, a load runs on the GL thread; an unload loads nothing
        example.component.loadScenario("scenarios/other.dpd");
        example.component.unloadScenario();
        // The load runs on the GL thread, so it has to be waited for before the second message can
        // be counted.
        waitForTheGLThread(example.frameLayout);
        assertEquals(2, receiver.messages.size());
        assertTrue(receiver.messages.get(1).contains("scenarios/other.dpd"));
        // No dialog was shown for either refusal.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void anUnloadBeforeTheEngineOpensDropsTheWaitingLoad()
    {
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Receiver receiver = new Receiver();
        example.component.registerNotificationLicense(receiver, "onLicence");
        // The load made on create is waiting for the engine; unloading now drops it, so opening
        // the engine produces no licence message.
        example.component.unloadScenario();

        createSurface(example.frameLayout);
        assertTrue(receiver.messages.isEmpty());
    }

    @Test
    public void aPausedScenarioIsNotRendered()
    {
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        createSurface(example.frameLayout);

        // onDrawFrame is called directly; each frame that renders adds one to the count, and a
        // frame drawn while paused adds nothing.
        renderer(example.frameLayout).onDrawFrame(null);
        assertEquals(1, engine().getRenderedFrames());
        assertTrue(example.component.pauseScenario());
        assertTrue(example.component.isScenarioPaused());
        renderer(example.frameLayout).onDrawFrame(null);
        assertEquals(1, engine().getRenderedFrames());
        example.component.playScenario();
        assertFalse(example.component.isScenarioPaused());
        renderer(example.frameLayout).onDrawFrame(null);
        assertEquals(2, engine().getRenderedFrames());
    }

    @Test
    public void onlyUSASCIICommandsAndTheSettingsReachTheEngine()
    {
        tiComponent component = new tiComponent(activity);
        component.enqueueCommand("play", new String[] { "intro", "loop" });
        // A command whose name or any argument has a non-US-ASCII character is dropped whole, so
        // only the first command reaches the engine.
        component.enqueueCommand("pl\u00e4y", new String[] {});
        component.enqueueCommand("play", new String[] { "intro", "\u00e9t\u00e9" });
        // These settings reach the engine even though the component was never initialized.
        component.setCustom("custom=1");
        component.setCustomUserAppDataDirectory("/sdcard/app-data");

        assertEquals(Arrays.asList(Arrays.asList("play", "intro", "loop")), engine().getEnqueuedCommands());
        assertEquals("custom=1", engine().getCustom());
        assertEquals("/sdcard/app-data", engine().getCustomUserAppDataDirectory());
    }

    @Test
    public void theEngineCallsTheAppFunctionsOnceOpen() throws Exception
    {
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Receiver receiver = new Receiver();
        // A callback registered before the engine opens is honoured once the engine is open, but a
        // call made before that answers false.
        example.component.registerCommunicationCallback("before", receiver, "onCall");
        assertFalse(engine().callAppFunction("before", new String[] { "0" }));

        createSurface(example.frameLayout);
        // A callback registered after opening works too; each call passes its params to the
        // receiver in order.
        example.component.registerCommunicationCallback("after", receiver, "onCall");
        assertTrue(engine().callAppFunction("before", new String[] { "1" }));
        assertTrue(engine().callAppFunction("after", new String[] { "2", "3" }));
        assertEquals(Arrays.asList("[1]", "[2, 3]"), receiver.messages);
    }

    @Test
    public void theForcedDisplayOrientationReachesTheEngine()
    {
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        createSurface(example.frameLayout);

        // Without a forced orientation, the engine gets the size together with the display's
        // current rotation.
        renderer(example.frameLayout).onSurfaceChanged(null, 640, 480);
        assertArrayEquals(new int[] { 640, 480, example.getWindowManager().getDefaultDisplay().getRotation() }, engine().getSize());
        // The forced orientation is static, so it applies to every later size change.
        tiComponent.setDisplayForcedOrientation(270);
        renderer(example.frameLayout).onSurfaceChanged(null, 480, 640);
        assertArrayEquals(new int[] { 480, 640, 270 }, engine().getSize());
    }

    @Test
    public void terminateWaitsForTheLoadClosesTheEngineAndRemovesTheSurface()
    {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity example = controller.get();
        Receiver receiver = new Receiver();
        example.component.registerNotificationLicense(receiver, "onLicence");
        createSurface(example.frameLayout);
        // the GL thread is busy a while when the load is asked for and terminate is called
        final CountDownLatch busy = new CountDownLatch(1);
        // This event blocks the GL thread on busy, so the load queued next waits behind it.
        surface(example.frameLayout).queueEvent(() -> {
            try
            {
                busy.await();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        });
        example.component.loadScenario("scenarios/other.dpd");
        // A second thread releases the GL thread after 300 ms, while destroy is already waiting.
        new Thread(() -> {
            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            busy.countDown();
        }).start();

        // Destroy calls terminate, which waits for the queued load to run and send the second
        // licence message, then closes the engine and removes the surface.
        controller.pause().stop().destroy();
        assertEquals(2, receiver.messages.size());
        assertFalse(example.component.isInitialized());
        assertNull(surface(example.frameLayout));
        // After terminate, the scenario is no longer reported as paused.
        assertFalse(example.component.isScenarioPaused());
    }
}
