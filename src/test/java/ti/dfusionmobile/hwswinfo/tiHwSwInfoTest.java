/*
 * Checks tiHwSwInfo, which evaluates the device once into static state and answers the component's
 * device queries, the system-info map and the exclusion tables for FSAA and EGL context schemes.
 * Build fields are set through ShadowBuild and cameras through addCamera before the first
 * evaluation, since later changes are not seen until the private initialized flag is cleared by
 * reflection. The EGL tests set the per-scheme exclusion flags directly and read how
 * evaluateEGLContextExclusionFor steps from an excluded scheme to the next scheme down.
 */
package ti.dfusionmobile.hwswinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Environment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gles_jni.EGLImpl;

import ti.dfusionmobile.TestSupport;
import ti.dfusionmobile.example.ExampleActivity;
import ti.dfusionmobile.tiComponent;

public class tiHwSwInfoTest extends TestSupport
{
    /** Evaluates the device as one of the given API level. */
    private static void evaluateDevice(String manufacturer, String model, int apiLevel)
    {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        // SDK_INT is a static final field, so it is overwritten by reflection and restored in
        // finally even if Initialize throws; apiLevel is therefore seen only during this
        // evaluation.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", apiLevel);
        try
        {
            tiHwSwInfo.Initialize(RuntimeEnvironment.getApplication());
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void theComponentAnswersTheDeviceFactsEvaluatedOnce()
    {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("GT-I9000");
        addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, CameraInfo.CAMERA_FACING_FRONT, 90);
        // The component's answers below come from the evaluation made with the build and the two
        // cameras set above.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        tiComponent component = activity.component;

        // The API level the tests run at maps to APIVERSION_UNKNOWN.
        assertEquals(tiHwSwInfo.APIVERSION_UNKNOWN, component.getAndroidAPIVersion());
        // The manufacturer is answered in its canonical upper-case spelling, while the raw Build
        // value stays in the map under android.os.Build.MANUFACTURER.
        assertEquals("SAMSUNG", component.getDeviceManufacturer());
        assertEquals("GT-I9000", component.getDeviceModel());
        assertEquals(2, component.getNumberOfCameras());
        assertTrue(component.getHasFrontCamera());
        assertTrue(component.getHasBackCamera());
        // The core count depends on the machine running the test, so only a lower bound is
        // checked.
        assertTrue(component.getNumberOfProcessorCores() >= 1);

        Map<String, String> info = tiHwSwInfo.getSystemInfoMap();
        assertEquals("SAMSUNG", info.get("device-manufacturer"));
        assertEquals("samsung", info.get("android.os.Build.MANUFACTURER"));
        assertEquals("2", info.get("number-of-cameras"));
        // The FSAA maximum in the map is the sample count found by the probe, here
        // EGLImpl.MAX_SAMPLES.
        assertEquals(String.valueOf(EGLImpl.MAX_SAMPLES), info.get("fsaa-max-value-allowed"));
        // No scheme is excluded for this device, which the map spells as "none".
        assertEquals("none", info.get("a-priori-excluded-egl-schemes"));

        assertTrue(tiHwSwInfo.isActualDeviceOf(tiHwSwInfo.MANUFACTURER_SAMSUNG, "GT-I9000"));
        // The model comparison is case-sensitive, and the manufacturer has to match as well.
        assertFalse(tiHwSwInfo.isActualDeviceOf(tiHwSwInfo.MANUFACTURER_SAMSUNG, "gt-i9000"));
        assertFalse(tiHwSwInfo.isActualDeviceOf(tiHwSwInfo.MANUFACTURER_HTC, "GT-I9000"));

        // the device is evaluated once: a camera added later is not counted by a new component
        addCamera(2, CameraInfo.CAMERA_FACING_BACK, 90);
        assertEquals(2, new tiComponent(activity).getNumberOfCameras());
    }

    @Test
    public void anUnlistedManufacturerIsUnknownAndNoCameraIsNone()
    {
        // A manufacturer missing from the table is reported as "Unknown"; with no addCamera call
        // there are zero cameras and neither facing.
        ShadowBuild.setManufacturer("Stand-in Devices");
        // A plain Activity is enough here, since no scenario is involved.
        tiComponent component = new tiComponent(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals("Unknown", component.getDeviceManufacturer());
        assertEquals(0, component.getNumberOfCameras());
        assertFalse(component.getHasFrontCamera());
        assertFalse(component.getHasBackCamera());
    }

    @Test
    public void externalStorageIsUsedOnlyWhenMounted()
    {
        // Initialize is given the application whose files directory is the fallback below.
        tiHwSwInfo.Initialize(RuntimeEnvironment.getApplication());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), tiHwSwInfo.CheckExternalStorage());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // A read-only mount does not count as usable, so the application's own files directory is
        // answered instead.
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), tiHwSwInfo.CheckExternalStorage());
    }

    @Test
    public void theExclusionTablesMatchTheirDevicesAtTheirAPILevel()
    {
        // an alias of the manufacturer matches through its canonical spelling
        evaluateDevice("motorola", "Droid", 8);
        // Droid at API level 8 has FSAA excluded a priori, so a request for 4 samples evaluates to
        // 0.
        assertTrue(tiHwSwInfo.getFSAAIsExcludedAPriori());
        assertEquals(0, tiHwSwInfo.evaluateFSAAExclusionFor(4));
        // Its GLES2_8888D scheme is excluded, so a request for it falls to GLES2_8880D; the map
        // lists each excluded scheme followed by a semicolon.
        assertEquals("GLES2_8880D", tiHwSwInfo.evaluateEGLContextExclusionFor("GLES2_8888D"));
        assertEquals("GLES2_8888D;", tiHwSwInfo.getSystemInfoMap().get("a-priori-excluded-egl-schemes"));

        // Evaluation runs only once, so the private flag is cleared before another device is
        // evaluated.
        ReflectionHelpers.setStaticField(tiHwSwInfo.class, "_bIsInitialized", false);
        // ADR6300 at level 8 keeps FSAA but excludes GLES2_8880D: that scheme falls to
        // GLES2_5650D, while GLES2_8888D is kept.
        evaluateDevice("HTC", "ADR6300", 8);
        assertFalse(tiHwSwInfo.getFSAAIsExcludedAPriori());
        assertEquals(4, tiHwSwInfo.evaluateFSAAExclusionFor(4));
        assertEquals("GLES2_5650D", tiHwSwInfo.evaluateEGLContextExclusionFor("GLES2_8880D"));
        assertEquals("GLES2_8888D", tiHwSwInfo.evaluateEGLContextExclusionFor("GLES2_8888D"));

        // the same device at another API level is not excluded
        ReflectionHelpers.setStaticField(tiHwSwInfo.class, "_bIsInitialized", false);
        evaluateDevice("motorola", "Droid", 10);
        assertFalse(tiHwSwInfo.getFSAAIsExcludedAPriori());
        assertFalse(tiHwSwInfo.getEGLSchemeExcludedAPriori());
    }

    @Test
    public void theEGLSchemeFallsDownTheChainOfExcludedSchemes()
    {
        // With 8888D and 8880D excluded and 5650D allowed, a request for 8888D steps past both
        // excluded schemes to 5650D.
        tiHwSwInfo.SetGLES2_8888DSupportWithExcludedAPrioriAs(true);
        tiHwSwInfo.SetGLES2_8880DSupportWithExcludedAPrioriAs(true);
        tiHwSwInfo.SetGLES2_5650DSupportWithExcludedAPrioriAs(false);
        assertEquals("GLES2_5650D", tiHwSwInfo.evaluateEGLContextExclusionFor("GLES2_8888D"));

        tiHwSwInfo.SetGLES2_5650DSupportWithExcludedAPrioriAs(true);
        // Once every GLES2 scheme is excluded, the chain ends at "default" from any starting
        // point; a name outside the chain comes back unchanged.
        assertEquals("default", tiHwSwInfo.evaluateEGLContextExclusionFor("GLES2_8888D"));
        assertEquals("default", tiHwSwInfo.evaluateEGLContextExclusionFor("GLES2_5650D"));
        assertEquals("my_scheme", tiHwSwInfo.evaluateEGLContextExclusionFor("my_scheme"));
    }

    @Test
    public void theFSAAProbeKeepsTheHighestSampleCountTheGPUHas()
    {
        // Support is cleared first, so the result reflects only what CheckFSAA itself found.
        tiHwSwInfo.DisableFSAASupport();
        tiHwSwInfo.CheckFSAA();

        // The probe keeps the highest sample count among the EGL configs, here
        // EGLImpl.MAX_SAMPLES.
        assertTrue(tiHwSwInfo.getFSAAIsSupported());
        assertEquals(EGLImpl.MAX_SAMPLES, tiHwSwInfo.getFSAAMax());
    }
}
