package ti.dfusionmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.nio.charset.Charset;

import ti.dfusionmobile.camera.tiCameraHandler;
import ti.dfusionmobile.hwswinfo.tiHwSwInfo;
import ti.dfusionmobile.render.tiEGLContext;
import ti.dfusionmobile.render.tiRenderer;
import ti.dfusionmobile.render.tiRendererType;
import ti.dfusionmobile.render.tiSurfaceView;
import ti.dfusionmobile.sound.tiSoundManager;

/* The java wrapper around the native ti implementation.
 */
public class tiComponent
{
    /**
     * Sets the defaults that postRequest may override before initialize, registers the default
     * license callback and clears any forced camera values left in the static camera handler.
     */
    public  tiComponent (Activity currentActivity)
    {
        _currentActivity = currentActivity;

        // we use the application context (for ressources access or OpenSL object).
        _ctx = _currentActivity.getApplicationContext();

        // Defaults: no FSAA, the "default" EGL scheme and full push mode off. Initialize turns
        // push mode on for multi-core devices.
        _fsaa=0;
        _egl_context_scheme="default";
        _video_in_full_push_mode = false;

        _rendererType = TI_RENDERER_GLES1; // default constant & value

        // tiHwSwInfo is set up with the application context before any getter or initialize reads
        // device information from it.
        tiHwSwInfo.Initialize(_ctx);

        tiInterface.getInstance(); // ... just ensures JNI is loaded

        //register by default the default callback to show the error message for the license
        this.registerNotificationLicense( this, "showDefaultLicenseMessage" );

        // ... just in case, reset Camera forced values
        tiCameraHandler.resetCameraForcedRawValues();
    }
    
    public int getAndroidAPIVersion()
    {
        return tiHwSwInfo.getEvaluatedValue_APIVersion();
    }
    
    public String getDeviceManufacturer()
    {
        return tiHwSwInfo.getEvaluatedValue_Manufacturer_String();
    }
    
    public String getDeviceModel()
    {
        return tiHwSwInfo.getEvaluatedValue_Model_String();
    }
    
    public boolean getHasFrontCamera()
    {
        return tiHwSwInfo.getHasFrontCamera();
    }
    
    public boolean getHasBackCamera()
    {
        return tiHwSwInfo.getHasBackCamera();
    }

    public int getNumberOfCameras()
    {
        return tiHwSwInfo.getNumberOfCameras();
    }

    /*
     * Provides the number of CPU cores as evaluated by tiHwSwInfo
    */
    public int getNumberOfProcessorCores()
    {
        return tiHwSwInfo.getNumberOfProcessorCores();
    }
    
    /**
     * Returns false while no camera handler is attached, that is before the native attach callback
     * has run on the UI thread, or after a detach or terminate.
     */
    public boolean isUsingFrontCamera()
    {
        boolean retour = false;
        if(null!=_cameraHandler)
        {
            retour = _cameraHandler.isUsingFrontCamera();
        }
        return retour;
    }
    
    /*
     * Static method used to set the camera & display to a forced orientation
     */
    public static void setCameraForcedOrientation(int i)
    {
        tiCameraHandler.setCameraForcedOrientation(i);
    }

    public static void setDisplayForcedOrientation(int i)
    {
        tiRenderer.setDisplayForcedOrientation(i);
    }

    /*
     * Sets raw camera forced values for auto exposure etc.
     */
    public void setCameraForcedRawValues(int Oce_minLuminance, int Oce_maxLuminance,
            int Oce_luminanceStepNum, int Aec_minDelta, int Aec_maxDelta,
            int Aec_deltaStepNum, int Awb_colorTemperatureMin, int Awb_colorTemperatureMax,
            boolean enableFakeImageInsertion)
    {
        tiCameraHandler.setCameraForcedRawValues(Oce_minLuminance, Oce_maxLuminance,
                Oce_luminanceStepNum, Aec_minDelta, Aec_maxDelta, Aec_deltaStepNum,
                Awb_colorTemperatureMin, Awb_colorTemperatureMax, enableFakeImageInsertion);
    }

    /**
     * The string is passed to the native instance as given.
     */
    public void setCustom(String custom)
    {
        tiInterface.getInstance().SDK_instanceSetCustom(custom);

    }

    /**
     * Request keys are matched with compareTo, so a request must equal a key exactly, case
     * included. Some keys are opaque tokens and must be copied verbatim.
     */
    public static final String REQ__SET_FSAA = "SET_FSAA";
    public static final String REQ__SET_SOUNDMANAGER_USES_FILEDESCRIPTORS = "B1B53B2655144C8E93E504CC55688B5B";
    public static final String REQ__SET_EGL_CONTEXT_SCHEME = "0C0A0FCCFC3049989F719D5CA92463B0";
    public static final String REQ__SET_CAMERA_FOCUS_MODE_CONTINUOUS = "SET_CAMERA_FOCUS_MODE_CONTINUOUS";
    public static final String REQ__DISABLE_EXCLUSIONS_ON_FSAA = "DISABLE_EXCLUSIONS_ON_FSAA";
    public static final String REQ__ENABLE_EXCLUSIONS_ON_FSAA = "ENABLE_EXCLUSIONS_ON_FSAA";
    public static final String REQ__DISABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME = "DISABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME";
    public static final String REQ__ENABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME = "ENABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME";
    
    /*
     *  Provides request(s) to be done to dfusion mobile (for developers' usage only)
     */
    public void postRequest(String request, String[] params)
    {
        if(0==request.compareTo(REQ__SET_FSAA))
        {
            try
            {
                // Integer.decode accepts decimal, "0x" hex and leading-zero octal. For example
                // "0x4" gives 4 and "-2" is clamped to 0. A missing or malformed argument leaves
                // _fsaa unchanged.
                int fsaaRequested = Integer.decode(params[0]);
                _fsaa = fsaaRequested >= 0 ? fsaaRequested : 0;
                Log.i(LOGTAG, "Recevied request: REQ__SET_FSAA: " + _fsaa);
            }
            catch(Exception e)
            {
                Log.e(LOGTAG, "Recevied requested: REQ__SET_FSAA but could not decode argument correctly (won't be set)");
            }
        }
        else if(0==request.compareTo(REQ__SET_SOUNDMANAGER_USES_FILEDESCRIPTORS))
        {
            Log.i(LOGTAG, "Recevied request: REQ__SET_SOUNDMANAGER_USES_FILEDESCRIPTORS");
            // A static flag on tiSoundManager, so it affects every sound manager in the process,
            // not only this component.
            tiSoundManager._bIsWantedUsingFileDescriptors = true;
        }
        else if(0==request.compareTo(REQ__SET_EGL_CONTEXT_SCHEME))
        {
            Log.i(LOGTAG, "Recevied request: REQ__SET_EGL_CONTEXT_SCHEME: " + params[0]);
            // params must hold at least one element here. The value is stored unchecked and is
            // resolved against exclusions at initialize.
            _egl_context_scheme = params[0]; // note that this may be be a "forced value", the "demanded" value
            // will be eventually adapted/corrected later on, at initialization
        }
        else if(0==request.compareTo("5189A60867B347DC88819CF62A23450F"))
        {
            // This only switches push mode on. Nothing in postRequest switches it back off.
            this._video_in_full_push_mode = true;
        }
        else if(0==request.compareTo(REQ__SET_CAMERA_FOCUS_MODE_CONTINUOUS))
        {
            Log.i(LOGTAG, "Recevied request: REQ__SET_CAMERA_FOCUS_MODE_CONTINUOUS");
            tiCameraHandler.setCameraForcedFocusModeContinuous();
        }
        else if(0==request.compareTo(REQ__DISABLE_EXCLUSIONS_ON_FSAA))
        {
            Log.i(LOGTAG, "Recevied request: REQ__DISABLE_EXCLUSIONS_ON_FSAA");
            // The exclusion switches are static in tiHwSwInfo and are consulted only when
            // initialize resolves FSAA and the EGL scheme.
            tiHwSwInfo.SetExclusionsAreUsed_FSAA(false);
        }
        else if(0==request.compareTo(REQ__DISABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME))
        {
            Log.i(LOGTAG, "Recevied request: REQ__DISABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME");
            tiHwSwInfo.SetExclusionsAreUsed_EGLContext(false);
        }
        else if(0==request.compareTo(REQ__ENABLE_EXCLUSIONS_ON_FSAA))
        {
            Log.i(LOGTAG, "Recevied request: REQ__ENABLE_EXCLUSIONS_ON_FSAA");
            tiHwSwInfo.SetExclusionsAreUsed_FSAA(true);
        }
        else if(0==request.compareTo(REQ__ENABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME))
        {
            Log.i(LOGTAG, "Recevied request: REQ__ENABLE_EXCLUSIONS_ON_EGL_CONTEXT_SCHEME");
            tiHwSwInfo.SetExclusionsAreUsed_EGLContext(true);
        }
    }

    /**
     * Defaults to continuous rendering.
     */
    public boolean initialize(FrameLayout frameLayout)
    {
        return initialize( frameLayout, true);
    }

    /*
     * The Initialize is called outside the the Activity
     * It creates the surfaceView, which becomes child of frameLayout and draws the scenario.
     * @return boolean : true if initialization is successfull
     */
    public boolean initialize(FrameLayout frameLayout, boolean rendering)
    {
        Log.i(LOGTAG, "Open the component");
        Log.i(LOGTAG, this.getVersion());
        
        // reset raw camera forced values before opening
        tiCameraHandler.resetCameraForcedRawValues();

        // check to enable video full push if more than one core
        if(tiHwSwInfo.getNumberOfProcessorCores()>1)
        {
            // On more than one core, push mode is forced on whatever was requested. On one core,
            // the requested value is kept.
            _video_in_full_push_mode = true;
        }

        _frameLayout = frameLayout;
        _continuousRendering = rendering;

        // _frameLayout is already assigned, so a null layout leaves the field null and later calls
        // that use it skip their work.
        if(_frameLayout==null)
        {
            Log.e(LOGTAG,	"Cannot open the component : frameLayout is not initialized");
            return false;
        }

        //the FrameLayout needs a valid ID:
        if(_frameLayout.getId()==View.NO_ID)
        {
            // A layout without an id gets FRAMELAYOUT_ID, and an existing id is kept.
            _frameLayout.setId(FRAMELAYOUT_ID);
        }

        //frameLayout have the size of the father activity
        // and contains only surfaceView
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(	ViewGroup.LayoutParams.FILL_PARENT,
                                                        ViewGroup.LayoutParams.FILL_PARENT);
        // Replaces any layout params the caller had set on the frameLayout.
        _frameLayout.setLayoutParams(lp);

        ////////// Surface View : general ////////////////////////////////////

        /* Note: FSAA demanded could be user requested (by a user request received supposedly before initialize to
        *        allow the effective FSAA exclusions list to be used).
        *        Likewise, the eglContextScheme demanded could be user requested (by a user request received
        *        supposedly before initialize to allow the effective egl context list to be used).
        */

		/*
		 ********* FSAA
		*/
        int fsaaAttempted = _fsaa; /* _fsaa could have been possibly defined a little when if user request to
                                    * change-it was given some while before initialize
                                    */
        int fsaaToBeUsed = fsaaAttempted;
        Log.i(LOGTAG, "When initializing : FSAA demanded : " + String.valueOf( fsaaAttempted ));

        // FSAA capability test:
        if( !tiHwSwInfo.getFSAAIsSupported() )
        {
            Log.w(LOGTAG, "When initializing : FSAA : this device does not have FSAA capability, forcing requested FSAA to 0.");
            // The capability test runs before exclusions, so on a device without FSAA the
            // exclusions are evaluated for 0. For example, a request of 4 becomes 0.
            fsaaToBeUsed = 0;
        }

        // FSAA exclusion test:
        if (tiHwSwInfo.GetExclusionsAreUsed_FSAA()) {
            Log.i(LOGTAG, "When initializing : FSAA exclusions : enabled (are applied)");
            fsaaToBeUsed = tiHwSwInfo.evaluateFSAAExclusionFor(fsaaToBeUsed);
        }
        else {
            Log.i(LOGTAG, "When initializing : FSAA exclusions : disabled (skipping exclusions decision)");
        }
        Log.i(LOGTAG, "When initializing : FSAA retained : " + fsaaToBeUsed);

        /*
         **** EGL context scheme
         */
        String eglContextSchemeAttempted = _egl_context_scheme; /* could have been possibly defined a little
                                    * when if user request to change-it have been given some while
                                    * before initialize
                                    */
        String eglContextSchemeToBeUsed = eglContextSchemeAttempted;
        Log.i(LOGTAG, "When initializing : EGL context scheme demanded : " + eglContextSchemeAttempted);

        // EGL context scheme exclusion test:
        if (tiHwSwInfo.GetExclusionsAreUsed_EGLContext()) {
            Log.i(LOGTAG, "When initializing : EGL context scheme exclusions : enabled (are applied)");
            // Exclusions receive the requested scheme. Unlike FSAA, no capability test runs first.
            eglContextSchemeToBeUsed = tiHwSwInfo.evaluateEGLContextExclusionFor(eglContextSchemeAttempted);
        }
        else {
            Log.i(LOGTAG, "When initializing : EGL context scheme exclusions : disabled (skipping exclusions decision)");
        }
        Log.i(LOGTAG, "When initializing : EGL context scheme retained : " + eglContextSchemeToBeUsed);

		/*
		 ******************* Surface View & EGL creation & coupling: 
		*/
        this._surfaceView = new tiSurfaceView(  this._ctx, this._currentActivity,
                                                this, this._continuousRendering,
                                                new tiRendererType(this._rendererType),
                                          new tiEGLContext(this._ctx, eglContextSchemeToBeUsed, fsaaToBeUsed )
                                             );
        // terminate uses this id to check whether the surface view is still inside the frameLayout
        // before removing it.
        _surfaceView.setId(SURFACEVIEW_ID);
        this._frameLayout.addView(_surfaceView);

        // last but not least: fix surfaceView graphics  display proporty:
        _surfaceView.setZOrderMediaOverlay(true);

        //Initialize also the callback for the cameraHandler (linked to its UI thread begavior)
        this.registerCommunicationCallback("INTERNAL_attachCameraHandler", this, "attachCameraHandler");
        this.registerCommunicationCallback("INTERNAL_detachCameraHandler", this, "detachCameraHandler");

        return true;
    }

    /**
     * Runs on the UI thread. Each step runs only if the previous one succeeded. On failure the
     * handler is unlinked from the surface view, destroyed and released, and _cameraHandler ends
     * up null.
     */
    private void attachCameraHandler_toBeRunOnUiThread()
    {
        //create the new camera handler:
        Log.i(LOGTAG, "Java-side attachCameraHandler");
        boolean bIsOkSoFar = true;
        if (bIsOkSoFar)
        {
            _cameraHandler = new tiCameraHandler();
            bIsOkSoFar = (_cameraHandler!=null);
        }
        if (bIsOkSoFar)
        {
            _cameraHandler.initialize(this._ctx);
            //in UI thread:
            bIsOkSoFar = _cameraHandler.createCamera(_frameLayout);
        }
        if (bIsOkSoFar && _surfaceView!=null )
        {
            _surfaceView.setCameraHandler(_cameraHandler);
            
            if(!_continuousRendering)
            {
                // The render-request notificator is set only when rendering is not continuous.
                _cameraHandler.setNotificatorForRenderRequest(_surfaceView);
            }
            
            // The push mode value is copied when the handler attaches. Changes made later do not
            // reach an attached handler.
            _cameraHandler.setVideoInFullPushMode(_video_in_full_push_mode);
        }

        if (!bIsOkSoFar)
        {
            if (_surfaceView!=null)
            {
                if(!_continuousRendering)
                {
                    _cameraHandler.setNotificatorForRenderRequest(null);
                }
                _surfaceView.setCameraHandler( null );
            }
            if (_cameraHandler!=null)
            {
                //in UI thread:
                _cameraHandler.destroyCamera();
                // all:
                _cameraHandler.release();
                _cameraHandler = null;
            }
        }
    }

    /**
     * The argument is ignored. The work is posted to the UI thread, so the handler may not exist
     * yet when this returns.
     */
    private void attachCameraHandler(String[] atom)
    {
        this._currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                tiComponent.this.attachCameraHandler_toBeRunOnUiThread();
            }
        });
    }

    /**
     * The surface view is unlinked before the camera is destroyed and released. A second call
     * finds both references cleared and does nothing to the handler.
     */
    private void detachCameraHandler_toBeRunOnUiThread()
    {
        Log.i(LOGTAG, "Java-side detachCameraHandler");

        if (_surfaceView!=null)
        {
            _surfaceView.setCameraHandler( null );
        }

        if (_cameraHandler!=null)
        {
            //in UI thread (if needed):
            _cameraHandler.destroyCamera();
            // all:
            _cameraHandler.release();
            _cameraHandler = null;
        }
    }

    private void detachCameraHandler(String[] atom)
    {
        this._currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                detachCameraHandler_toBeRunOnUiThread();
            }
        });
    }

    /**
     * Always returns true, even when there is no surface view.
     */
    public boolean pauseScenario()
    {
        if(null!=this._surfaceView)
        {
            this._surfaceView.pauseScenario();
        }
        return true;
    }

    public boolean playScenario()
    {
        if(null!=this._surfaceView)
        {
            this._surfaceView.playScenario();
        }
        return true;
    }

    /*
     ** Tells whether the scenario is currently paused
     */
    public boolean isScenarioPaused()
    {
        boolean retour = false;
        if(null!=this._surfaceView)
        {
            retour = this._surfaceView.scenarioIsPaused();
        }
        return retour;
    }

    /**
     * Reports the native SDK state, not whether initialize returned true.
     */
    public boolean isInitialized()
    {
        if (tiInterface.getInstance().SDK_instanceIsOpened())
        {
            return true;
        }
        return false;
    }

    /*
     * Call when you want to free all resources used by the surface and the scenario
     */
    public boolean terminate()
    {
        Log.i(LOGTAG, "terminate : beg");

        if(null!=this._surfaceView)
        {
            // we have to wait for the end of _surfaceView.load()/_surfaceView.unload() before
            // terminate because such calls are not thread safe:
            while (this._surfaceView.isLoadingOrUnloading())
            {
                try
                {
                    Log.i(LOGTAG, "Component still loading, waiting before terminating...");
                    // Polls every 500 ms with no upper bound. An interrupt only skips one sleep
                    // and the loop keeps waiting.
                    Thread.sleep(500); // 500 ms between checks
                } 
                catch(InterruptedException ie){}
            }
            Log.i(LOGTAG, "Component can be terminated (not in load phase)");
        }

        // destruction of camera handler (directly, on the calling thread):
        this.detachCameraHandler_toBeRunOnUiThread();

        //clean up callbacks:
        tiInterface.getInstance().SDK_instanceRegisterAppFunction("INTERNAL_attachCameraHandler", null, "");
        tiInterface.getInstance().SDK_instanceRegisterAppFunction("INTERNAL_detachCameraHandler", null, "");

        //close sdk
        if (tiInterface.getInstance().SDK_instanceIsOpened())
        {
                tiInterface.getInstance().SDK_instanceClose();
        }
                
        //terminate the surfaceView
        if(null!=this._surfaceView)
        {
            if(null!=this._frameLayout)
            {
                if(null!=this._frameLayout.findViewById(this._surfaceView.getId()))
                {
                    this._frameLayout.removeView(_surfaceView);
                }
            }

            this._surfaceView.release();
        }

        // Afterwards every surface-dependent method is a no-op until initialize is called again.
        this._surfaceView = null;
        
        Log.i(LOGTAG, "terminate : end");
        
        return true;
    }

    /**
     * Resume starts with the camera and then the surface. onPause uses the reverse order.
     */
    public void onResume()
    {
        if(null!=_cameraHandler)
            _cameraHandler.onResume();

        if(null!=this._surfaceView)
            this._surfaceView.onResume();
    }

    public void onPause()
    {
        /*
         *   no release() call matter here
         */
        if(null!=this._surfaceView)
            this._surfaceView.onPause();

        if(null!=_cameraHandler)
            _cameraHandler.onPause();
    }

    public void unloadScenario()
    {
        if(null!=this._surfaceView)
        {
            this._surfaceView.unload();
        }
    }

    /* load of a scenario (also resets the stored license message)
    */
    public void loadScenario(String pathRelative_toSdCard)
    {
        // Clearing the stored message lets the default license callback show its dialog again for
        // this scenario.
        this._license_msg = "";

        if(null!=this._surfaceView)
        {
            this._surfaceView.load(pathRelative_toSdCard);
        }
    }

    /* Commands sends to the JNI (only if command and params are all US-ASCII)
     * @param command : String containing a command which will be send to the JNI
     * @param param : table of String containing params of the command
    */
    public void enqueueCommand(String command, String[] params)
    {
        boolean retour = true;
        if(retour)
            retour = Charset.forName("US-ASCII").newEncoder().canEncode(command);

        if(retour)
        {
            String aParam;
            for(int i=0; i<params.length; i++)
            {
                    aParam = params[i];
                    retour = Charset.forName("US-ASCII").newEncoder().canEncode(aParam);
                    if(!retour) {break;}
            }
        }

        if(retour)
            tiInterface.getInstance().SDK_instanceEnqueueCommand(command, params);
    }

    /* push the name of the function (C++) to Register
     * @param functionName : function name
     * @param object : Object witch contains callBack function
     * @param callBack : String who implement callBack function
    */
    public void registerCommunicationCallback(String functionName, Object object, String callBack)
    {
        if(null!=this._surfaceView)
        {
            this._surfaceView.pushAppFunctionToRegister(functionName, object, callBack);
        }
    }

    public void activateAutoFocusOnDownEvent(boolean activate)
    {
        if(null!=this._surfaceView)
        {
            this._surfaceView.activateAutoFocusOnDownEvent(activate);
        }
    }

    public void doCameraFocusNow()
    {
        if(null!=this._cameraHandler)
        {
            _cameraHandler.doCameraFocusNow();
        }
    }

    /*
     * Returns the versions of the native and Java libraries as a String.
     */
    public String getVersion()
    {
        String s_Native_version = tiInterface.getInstance().SDK_instanceGetVersion();
        String s_Java_version = tiVersion.getVersion();
        String retour = "Native library version : " + s_Native_version + "\n";
        retour += "Java   library version : " + s_Java_version;

        if(!s_Native_version.equals(s_Java_version)) {
            retour += ("\n=========================================================================================");
            retour += ("\n=========================================================================================");
            retour += ("\n===== INTERNAL INCOHERENCY : Java and native library are not of same version number =====");
            retour += ("\n=========================================================================================");
            retour += ("\n=========================================================================================");
        }

        return retour;
    }

    /*
     *  Registers the Licence Notification CallBack
     */
    public boolean registerNotificationLicense(Object callBackObject, String callBackMethod)
    {
            _licenceNotificationCallBackObject = callBackObject;
            _licenceNotificationCallBackMethod = callBackMethod;

            if(null==_licenceNotificationCallBackObject || null==_licenceNotificationCallBackMethod)
            {
                    // one of members is null
                    return false;
            }
            return true;
    }

    /*
     * Allows the developer to choose his own folder for user app data storage.
     */
    public void setCustomUserAppDataDirectory(String customUserAppDataDirectory)
    {
        tiInterface.getInstance().SDK_globalSetCustomUserAppDataDirectory(customUserAppDataDirectory);
    }

    /*
     *  Returns the object used to be called for the Licence Notification
     */
    public Object getLicenceNotificationCallBackObject()
    {
            return _licenceNotificationCallBackObject;
    }

    /*
     * Returns the name of the method used to the licence notification
     */
    public String getLicenceNotificationCallBackMethod()
    {
            return _licenceNotificationCallBackMethod;
    }

    /*
     * A default public method (should match the registerNotificationLicense prototype), registered
     * at construction. Note that if another method is registered later, it replaces this one.
     */
    public void showDefaultLicenseMessage(String msg)
    {
        Log.e( LOGTAG, "notifyLicenseMessage: " + msg );

        if (_license_msg.length()==0)
        {
            _license_msg = msg;  // store the text for possible use by alert dialog just below

            // create an alert dialog (not cancelable, providing license information)
            _currentActivity.runOnUiThread(new Runnable(){
              @Override
              public void run() {
                  AlertDialog.Builder builder = new AlertDialog.Builder(_currentActivity);
                  builder.setTitle("Invalid License issue (please see below for details)!")
                         .setMessage("License problem: " + _license_msg)
                         .setCancelable(false)
                         .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                             // click on OK
                             dialog.dismiss();
                             // to be sure to get out of this problematic situation, do finish() current
                             // Activy:
                             _currentActivity.finish();

                         }});
                  AlertDialog alert = builder.create();
                  alert.show();

                  Log.i("LOGTAG", "some problem detected");
                }
            });
        }
    }

    /**
     * Takes effect only for a surface built by a later initialize. The string is not checked
     * against TI_RENDERER_GLES1 or TI_RENDERER_GLES2.
     */
    public void setRendererType(String rendererType)
    {
        Log.i(LOGTAG, "setRendererType: " + rendererType);
        _rendererType = rendererType;
    }

    // members :
    private FrameLayout _frameLayout;
    private tiSurfaceView _surfaceView;
    private Activity _currentActivity;
    private Context _ctx;
    private tiCameraHandler _cameraHandler; //with the camera from device (needs to be opened and closed on the good thread, UI one here)
    private String _license_msg;
    private boolean _continuousRendering;
    // constants
    private static final String LOGTAG = tiComponent.class.getName();
    /**
     * Ids assigned by initialize. FRAMELAYOUT_ID is used only when the layout has none.
     */
    private static final int SURFACEVIEW_ID = 2;
    private static final int FRAMELAYOUT_ID = 3;

    private Object _licenceNotificationCallBackObject;
    private String _licenceNotificationCallBackMethod;

    /*
     * The current Anti aliasing (FSAA) wanted mode (default: 0)
     */
    private int _fsaa;

    /*
     * The current mode of eglContext used (default: 'default')
     */
    private String _egl_context_scheme;

    /*
     * Whether the camera handler works in video full push mode
     */
    private boolean _video_in_full_push_mode;


    public static final String TI_RENDERER_GLES1 = "TI_RENDERER_GLES1";
    public static final String TI_RENDERER_GLES2 = "TI_RENDERER_GLES2";
    private String _rendererType;
    private static final String _rendererType__default_value =  TI_RENDERER_GLES1;
}
