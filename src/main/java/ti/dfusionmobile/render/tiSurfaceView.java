/*
 * Sets up the GL context version, config chooser and renderer, then holds engine calls that arrive
 * before the renderer opens the engine. App-function registrations wait in a list and a load in a
 * single slot, both guarded by this object's lock and flushed by onEngineOpened. Once the engine
 * is open, loads and unloads are queued to the GL thread and counted, so isLoadingOrUnloading can
 * report them. The view also asks the camera handler to focus on a down touch, passes licence
 * messages to the component's callback by reflection, and owns a download manager and a sound
 * manager that release shuts down.
 */
package ti.dfusionmobile.render;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ti.dfusionmobile.camera.tiCameraHandler;
import ti.dfusionmobile.crossapiinvoke.tiCrossAPIInvoke;
import ti.dfusionmobile.download.tiDownloadManager;
import ti.dfusionmobile.hwswinfo.tiHwSwInfo;
import ti.dfusionmobile.sound.tiSoundManager;
import ti.dfusionmobile.tiComponent;
import ti.dfusionmobile.tiInterface;

/**
 * The rendering surface. App functions and a load that arrive before the engine is open wait until
 * the renderer opens it; afterwards loads and unloads run on the GL thread.
 */
public class tiSurfaceView extends GLSurfaceView
{
    public tiSurfaceView(Context ctx, Activity activity, tiComponent component, boolean continuousRendering,
            tiRendererType rendererType, tiEGLContext eglContext)
    {
        super(ctx);
        _component = component;

        // Only version 2 is set explicitly; otherwise GLSurfaceView keeps its default client
        // version.
        if (rendererType.getClientVersion() == 2)
        {
            tiCrossAPIInvoke.invoke_method_GLSurfaceView_setEGLContextClientVersion(this, 2);
        }
        // The client version and config chooser have to be set before setRenderer, which
        // GLSurfaceView requires.
        setEGLConfigChooser(eglContext);
        setRenderer(new tiRenderer(this, activity));
        // In when-dirty mode a frame is drawn only after requestRender, which the camera handler
        // calls for each pushed frame.
        setRenderMode(continuousRendering ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);

        _downloadManager.register(this);
        _soundManager.register();
    }

    /**
     * Synchronized with onEngineOpened, so a registration either sees the engine open and goes
     * straight through, or lands in the list before the flush empties it.
     */
    public synchronized void pushAppFunctionToRegister(String functionName, Object object, String callBack)
    {
        if (tiInterface.getInstance().SDK_instanceIsOpened())
        {
            tiInterface.getInstance().SDK_instanceRegisterAppFunction(functionName, object, callBack);
        }
        else
        {
            // Stored as {functionName, object, callBack}, in arrival order; onEngineOpened
            // registers them in that order.
            _appFunctionsToRegister.add(new Object[] { functionName, object, callBack });
        }
    }

    /**
     * Called by the renderer on the GL thread once the engine is open: registers the app functions
     * and runs the load that were waiting for it.
     */
    void onEngineOpened()
    {
        String pendingLoad;
        synchronized (this)
        {
            // The flush holds the lock, so no entry is added while the list is iterated; the
            // waiting load is taken out under the lock but run after it is released.
            for (Object[] f : _appFunctionsToRegister)
            {
                tiInterface.getInstance().SDK_instanceRegisterAppFunction((String) f[0], f[1], (String) f[2]);
            }
            _appFunctionsToRegister.clear();
            pendingLoad = _pendingLoad;
            // Cleared so that a later surface recreation, which calls this again, does not repeat
            // the load.
            _pendingLoad = null;
        }
        if (null != pendingLoad)
        {
            tiInterface.getInstance().SDK_instanceLoad(pendingLoad);
        }
    }

    public void load(String pathRelative_toSdCard)
    {
        // The path is the external storage root, a slash, then the relative path. For example,
        // root "/storage/x" and "scenes/a" give "/storage/x/scenes/a".
        final String path = tiHwSwInfo.CheckExternalStorage() + "/" + pathRelative_toSdCard;
        loadOrUnload(path, new Runnable() {
            public void run() {
                tiInterface.getInstance().SDK_instanceLoad(path);
            }
        });
    }

    /**
     * Before the engine is open, this only drops a load still waiting for it.
     */
    public void unload()
    {
        // A null pending value means an unload before the open discards any waiting load.
        loadOrUnload(null, new Runnable() {
            public void run() {
                tiInterface.getInstance().SDK_instanceUnload();
            }
        });
    }

    /**
     * Runs loadOrUnload on the GL thread once the engine is open; before that, pendingLoad (null
     * for an unload) is what waits for the open.
     */
    private void loadOrUnload(String pendingLoad, final Runnable loadOrUnload)
    {
        synchronized (this)
        {
            // Only the open check and the slot write are under the lock. A second load before the
            // open overwrites the first, so only the last one runs.
            if (!tiInterface.getInstance().SDK_instanceIsOpened())
            {
                _pendingLoad = pendingLoad;
                return;
            }
        }
        // Counted before queueEvent so isLoadingOrUnloading is already true when this method
        // returns; the finally block decrements even if the engine call throws.
        _loadsAndUnloadsQueued.incrementAndGet();
        queueEvent(new Runnable() {
            public void run() {
                try
                {
                    loadOrUnload.run();
                }
                finally
                {
                    _loadsAndUnloadsQueued.decrementAndGet();
                }
            }
        });
    }

    /**
     * True from a load or unload call on an open engine until the GL thread has run it.
     */
    public boolean isLoadingOrUnloading()
    {
        return _loadsAndUnloadsQueued.get() > 0;
    }

    public void pauseScenario()
    {
        _scenarioIsPaused = true;
    }

    public void playScenario()
    {
        _scenarioIsPaused = false;
    }

    public boolean scenarioIsPaused()
    {
        return _scenarioIsPaused;
    }

    public void setCameraHandler(tiCameraHandler cameraHandler)
    {
        _cameraHandler = cameraHandler;
    }

    public void activateAutoFocusOnDownEvent(boolean activate)
    {
        _autoFocusOnDownEvent = activate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        tiCameraHandler cameraHandler = _cameraHandler;
        // The handler is read once, so a concurrent setCameraHandler(null) cannot slip in between
        // the check and the call. Only ACTION_DOWN asks for focus, and every event still goes on
        // to GLSurfaceView.
        if (_autoFocusOnDownEvent && event.getAction() == MotionEvent.ACTION_DOWN && null != cameraHandler)
        {
            cameraHandler.doCameraFocusNow();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called by the engine: hands msg to the licence callback that the component has registered.
     */
    public void notifyLicenseMessage(String msg)
    {
        // Both the object and the method name are fetched from the component on every call. A null
        // object, a missing public method taking one String, or a callback that throws all end in
        // the log line.
        Object callBackObject = _component.getLicenceNotificationCallBackObject();
        try
        {
            callBackObject.getClass().getMethod(_component.getLicenceNotificationCallBackMethod(), String.class)
                    .invoke(callBackObject, msg);
        }
        catch (Exception e)
        {
            Log.e(LOGTAG, "notifyLicenseMessage : the licence callback could not be called : " + e);
        }
    }

    public void release()
    {
        // Both managers are created with the view and shut down only here.
        _downloadManager.stopAllTasks();
        _soundManager.release();
    }

    private static final String LOGTAG = tiSurfaceView.class.getName();

    private final tiComponent _component;
    private final tiDownloadManager _downloadManager = new tiDownloadManager();
    private final tiSoundManager _soundManager = new tiSoundManager();
    /**
     * Guarded by this object's lock, like _pendingLoad.
     */
    private final List<Object[]> _appFunctionsToRegister = new ArrayList<Object[]>();
    /**
     * The number of loads and unloads queued to the GL thread that have not finished yet.
     */
    private final AtomicInteger _loadsAndUnloadsQueued = new AtomicInteger();
    /**
     * Holds at most one waiting path; null means nothing waits.
     */
    private String _pendingLoad;
    private volatile boolean _scenarioIsPaused;
    private volatile boolean _autoFocusOnDownEvent;
    private volatile tiCameraHandler _cameraHandler;
}
