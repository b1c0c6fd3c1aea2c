/*
 * Checks the static wrappers in tiCrossAPIInvoke against Robolectric's shadows of the camera and
 * of GLSurfaceView. Each wrapper either fills a one-element out-array or returns a value. It
 * reports through a boolean, or through -1, whether the underlying platform call could be made.
 * Cameras are registered with addCamera before any wrapper runs, so the counts, facings and
 * orientations asserted are exactly the ones registered at the top of each test.
 */
package ti.dfusionmobile.crossapiinvoke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.TestSupport;

public class tiCrossAPIInvokeTest extends TestSupport
{
    @Test
    public void theCameraInfoWrappersAnswerForEachCameraAndMinusOneForNone()
    {
        addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, CameraInfo.CAMERA_FACING_FRONT, 270);

        // The count travels in a one-element array so the wrapper can fill it and still return
        // whether the call succeeded.
        int[] count = { 0 };
        assertTrue(tiCrossAPIInvoke.invoke_method__Camera_getNumberOfCameras(count));
        assertEquals(2, count[0]);
        assertEquals(CameraInfo.CAMERA_FACING_FRONT, tiCrossAPIInvoke.invoke_method__Camera_getCameraInfo_facing(1));
        assertEquals(90, tiCrossAPIInvoke.invoke_method__Camera_getCameraInfo_orientation(0));
        // Id 5 lies past the two registered cameras, so both info lookups answer -1 rather than
        // throwing.
        assertEquals(-1, tiCrossAPIInvoke.invoke_method__Camera_getCameraInfo_facing(5));
        assertEquals(-1, tiCrossAPIInvoke.invoke_method__Camera_getCameraInfo_orientation(5));

        // Like the count, the opened camera comes back through a one-element array, and
        // getLastOpenedCameraId confirms that id 1 reached Camera.open.
        Camera[] camera = { null };
        assertTrue(tiCrossAPIInvoke.invoke_method_Camera_open_with_id(camera, 1));
        assertNotNull(camera[0]);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void continuousVideoFocusIsSetOnlyWhereSupported()
    {
        addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        Camera.Parameters parameters = Camera.open(0).getParameters();
        // These fresh parameters do not list continuous video among their focus modes, so the
        // wrapper reports it unsupported.
        assertFalse(tiCrossAPIInvoke.invoke_method__Camera_Parameters_isSupported_FOCUS_MODE_CONTINUOUS_VIDEO(parameters));

        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        assertTrue(tiCrossAPIInvoke.invoke_method__Camera_Parameters_isSupported_FOCUS_MODE_CONTINUOUS_VIDEO(parameters));
        // The setter answers true, and the mode is read back from the same parameters object the
        // setter was given.
        assertTrue(tiCrossAPIInvoke.invoke_method__Camera_Parameters_setFocusMode_FOCUS_MODE_CONTINUOUS_VIDEO(parameters));
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, parameters.getFocusMode());
    }

    @Test
    public void theFocalLengthAndViewAnglesAreReadInOrderOrFail()
    {
        addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        Camera.Parameters parameters = Camera.open(0).getParameters();
        float[] result = new float[3];
        // None of the three keys is set yet, so the combined read fails and result is left
        // unchecked.
        assertFalse(tiCrossAPIInvoke.invoke_method__Camera_Parameters_getFocalLength_getHorizontalViewAngle_getVerticalViewAngle(parameters, result));

        // These are the keys Camera.Parameters reads for focal length and the two view angles; all
        // three must parse for the wrapper to succeed and fill result in that order.
        parameters.set("focal-length", "4.5");
        parameters.set("horizontal-view-angle", "60.5");
        parameters.set("vertical-view-angle", "45.0");
        assertTrue(tiCrossAPIInvoke.invoke_method__Camera_Parameters_getFocalLength_getHorizontalViewAngle_getVerticalViewAngle(parameters, result));
        assertArrayEquals(new float[] { 4.5f, 60.5f, 45.0f }, result, 0.0f);
    }

    @Test
    public void theGLESClientVersionIsSetOnlyBeforeTheRenderer()
    {
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        assertTrue(tiCrossAPIInvoke.invoke_method_GLSurfaceView_setEGLContextClientVersion(view, 2));
        // The client version is private to GLSurfaceView, so it is read by reflection.
        assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));

        // GLSurfaceView refuses a client version change once a renderer is set, and the wrapper
        // turns that refusal into false.
        view.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            public void onDrawFrame(GL10 gl) {}
        });
        assertFalse(tiCrossAPIInvoke.invoke_method_GLSurfaceView_setEGLContextClientVersion(view, 1));
    }
}
