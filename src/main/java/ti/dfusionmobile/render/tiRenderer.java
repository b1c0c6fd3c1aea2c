/*
 * GLSurfaceView calls these methods on its GL thread: created, then changed, then draw for each
 * frame. The engine is opened at most once across surface recreations. The surface's pause flag is
 * checked on every frame.
 */
package ti.dfusionmobile.render;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ti.dfusionmobile.hwswinfo.tiHwSwInfo;
import ti.dfusionmobile.tiInterface;

/**
 * Runs on the GL thread: opens the engine when the surface is created, gives it the surface's size
 * and orientation, and renders one engine frame a frame unless the scenario is paused.
 */
public class tiRenderer implements GLSurfaceView.Renderer
{
    public tiRenderer(tiSurfaceView surfaceView, Activity activity)
    {
        _surfaceView = surfaceView;
        _activity = activity;
    }

    /**
     * The engine is given this orientation instead of the display's rotation.
     */
    public static void setDisplayForcedOrientation(int orientation)
    {
        _displayForcedOrientation = orientation;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // When the check fails, onEngineOpened is not called either, so app functions and any load
        // waiting in the surface stay queued.
        if (!tiHwSwInfo.check_gpu(gl))
        {
            Log.e(LOGTAG, "onSurfaceCreated : no GPU, the engine is not opened");
            return;
        }
        // A recreated surface finds the engine already open and skips the open, but still runs
        // onEngineOpened.
        if (!tiInterface.getInstance().SDK_instanceIsOpened())
        {
            tiInterface.getInstance().SDK_instanceOpen(_surfaceView);
        }
        _surfaceView.onEngineOpened();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        int orientation = _displayForcedOrientation;
        // When not forced, the display's rotation constant is passed instead of degrees. For
        // example, Surface.ROTATION_90 passes 1.
        if (orientation == NOT_FORCED)
        {
            orientation = _activity.getWindowManager().getDefaultDisplay().getRotation();
        }
        tiInterface.getInstance().SDK_instanceResize(width, height, orientation);
    }

    public void onDrawFrame(GL10 gl)
    {
        // While paused, GLSurfaceView still calls this method, but no engine frame is rendered.
        if (!_surfaceView.scenarioIsPaused())
        {
            tiInterface.getInstance().SDK_instanceRender();
        }
    }

    private static final int NOT_FORCED = Integer.MIN_VALUE;
    /**
     * Static, so one forced display orientation applies to every renderer in the process.
     */
    private static volatile int _displayForcedOrientation = NOT_FORCED;
    private static final String LOGTAG = tiRenderer.class.getName();

    private final tiSurfaceView _surfaceView;
    private final Activity _activity;
}
