/*
 * createCamera needs initialize to have run first, because it builds the preview view from the
 * stored context. It picks a camera id, opens the camera, configures it, registers the frame
 * callback and adds the preview view. The preview starts only once both the camera and the preview
 * surface exist, so whichever of openCamera and surfaceCreated comes second starts it. onPause and
 * onResume free the camera and reopen it by the kept id, destroyCamera also removes the view, and
 * release only drops references. Forced values are read at each open, so a change reaches the next
 * opened camera, not the current one.
 */
package ti.dfusionmobile.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import ti.dfusionmobile.crossapiinvoke.tiCrossAPIInvoke;
import ti.dfusionmobile.render.tiSurfaceView;
import ti.dfusionmobile.tiInterface;

/**
 * Opens the device camera (on the UI thread), shows its preview behind the rendering surface and
 * pushes its frames to the engine. The forced values are static: tiComponent sets them before or
 * after initialize, and a camera created afterwards uses them.
 */
public class tiCameraHandler
{
    public static void setCameraForcedOrientation(int orientation)
    {
        // Read at the next openCamera; NOT_FORCED means the camera's own reported orientation is
        // used instead.
        _cameraForcedOrientation = orientation;
    }

    public static void setCameraForcedFocusModeContinuous()
    {
        // This only ever sets the flag to true, and openCamera applies it only when the camera
        // parameters report continuous video focus as supported.
        _cameraForcedFocusModeContinuous = true;
    }

    public static void setCameraForcedRawValues(int Oce_minLuminance, int Oce_maxLuminance,
            int Oce_luminanceStepNum, int Aec_minDelta, int Aec_maxDelta,
            int Aec_deltaStepNum, int Awb_colorTemperatureMin, int Awb_colorTemperatureMax,
            boolean enableFakeImageInsertion)
    {
        // The eight values are kept in argument order, indexes 0 to 7, which is the order
        // openCamera hands them back to the engine. A new array is built on each call, so a reader
        // holding the old reference still sees a complete set.
        _cameraForcedRawValues = new int[] { Oce_minLuminance, Oce_maxLuminance, Oce_luminanceStepNum,
                Aec_minDelta, Aec_maxDelta, Aec_deltaStepNum, Awb_colorTemperatureMin, Awb_colorTemperatureMax };
        _enableFakeImageInsertion = enableFakeImageInsertion;
    }

    /**
     * Clears the forced raw values only, not the forced orientation or focus mode.
     */
    public static void resetCameraForcedRawValues()
    {
        _cameraForcedRawValues = null;
        _enableFakeImageInsertion = false;
    }

    public void initialize(Context ctx)
    {
        // Kept for createCamera, which builds the preview SurfaceView from it; release clears it.
        _ctx = ctx;
    }

    /**
     * Opens the first back-facing camera, else camera 0, and puts its preview at the back of
     * frameLayout. False when there is no camera or it can't be opened.
     */
    public boolean createCamera(FrameLayout frameLayout)
    {
        // A device with no camera fails here, before any lookup or open, and nothing is added to
        // the layout.
        if (tiCamera.getNumberOfDisponibleCameras() < 1)
        {
            Log.e(LOGTAG, "createCamera : no camera");
            return false;
        }
        // findCamera gives -1 when no camera faces back, and max with 0 turns that into camera 0.
        // For example, on a device with only a front camera, -1 becomes id 0, the front camera.
        _cameraId = Math.max(tiCamera.findCamera(CameraInfo.CAMERA_FACING_BACK), 0);
        // On failure no view has been added yet, so the caller is left with neither a camera nor a
        // preview view.
        if (!openCamera())
        {
            return false;
        }
        _frameLayout = frameLayout;
        // Index 0 puts the preview beneath the layout's other children, such as the rendering
        // surface. The holder that startPreview needs arrives later through the surface callback,
        // not here.
        _previewView = new SurfaceView(_ctx);
        _previewView.getHolder().addCallback(_previewSurfaceCallback);
        _frameLayout.addView(_previewView, 0);
        return true;
    }

    private boolean openCamera()
    {
        // Both a false return and a null camera count as failure; _camera stays unchanged in that
        // case.
        Camera[] camera = { null };
        if (!tiCrossAPIInvoke.invoke_method_Camera_open_with_id(camera, _cameraId) || null == camera[0])
        {
            Log.e(LOGTAG, "openCamera : camera " + _cameraId + " can't be opened");
            return false;
        }
        _camera = camera[0];

        // Parameters are read once. The focus mode is written back only when it is changed, and
        // the preview size and format read afterwards are what the buffer size and every frame
        // push rely on.
        Camera.Parameters parameters = _camera.getParameters();
        if (_cameraForcedFocusModeContinuous
                && tiCrossAPIInvoke.invoke_method__Camera_Parameters_isSupported_FOCUS_MODE_CONTINUOUS_VIDEO(parameters))
        {
            tiCrossAPIInvoke.invoke_method__Camera_Parameters_setFocusMode_FOCUS_MODE_CONTINUOUS_VIDEO(parameters);
            _camera.setParameters(parameters);
        }
        // These are the camera's current preview size and format; nothing here sets them.
        _previewSize = parameters.getPreviewSize();
        _previewFormat = parameters.getPreviewFormat();

        // Any value other than NOT_FORCED wins, even 0. Otherwise the camera's reported
        // orientation is used; for example, a back camera reporting 90 gets
        // setDisplayOrientation(90).
        _camera.setDisplayOrientation(_cameraForcedOrientation != NOT_FORCED ? _cameraForcedOrientation
                : tiCrossAPIInvoke.invoke_method__Camera_getCameraInfo_orientation(_cameraId));

        // Read once into a local, so the null check and all eight values come from the same array
        // even if resetCameraForcedRawValues runs meanwhile.
        int[] raw = _cameraForcedRawValues;
        if (null != raw)
        {
            tiInterface.getInstance().SDK_instanceSetCameraForcedRawValues(raw[0], raw[1], raw[2], raw[3],
                    raw[4], raw[5], raw[6], raw[7], _enableFakeImageInsertion);
        }

        // The callback is registered before the preview starts, so the first frame already has a
        // receiver.
        setPreviewCallback();
        // This does nothing yet when the preview surface has not been created; surfaceCreated
        // starts the preview later.
        startPreview();
        return true;
    }

    private void startPreview()
    {
        // Both are needed: there is no holder before surfaceCreated, and no camera between onPause
        // and onResume.
        if (null == _camera || null == _previewHolder)
        {
            return;
        }
        try
        {
            _camera.setPreviewDisplay(_previewHolder);
            _camera.startPreview();
        }
        catch (IOException e)
        {
            // An IOException is only logged; the camera stays open without a running preview.
            Log.e(LOGTAG, "startPreview : " + e.getMessage());
        }
    }

    /**
     * Full push hands every frame over; otherwise one preallocated buffer goes round, given back
     * once its frame has been pushed.
     */
    private void setPreviewCallback()
    {
        // Reads the current mode, so calling this again after a mode change replaces the previous
        // callback registration.
        if (_videoInFullPushMode)
        {
            _camera.setPreviewCallback(_previewCallback);
        }
        else
        {
            _camera.setPreviewCallbackWithBuffer(_previewCallback);
            // Size is width × height × bits per pixel / 8. For example, 640 × 480 at 12 bits per
            // pixel gives 460800 bytes.
            _camera.addCallbackBuffer(new byte[_previewSize.width * _previewSize.height
                    * ImageFormat.getBitsPerPixel(_previewFormat) / 8]);
        }
    }

    private final Camera.PreviewCallback _previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Width and height come from the preview size captured at open, not from the length of
            // data.
            tiInterface.getInstance().SDK_instancePushVideoFrame(data, _previewSize.width, _previewSize.height);
            // Read once into a local, so a release that nulls the field between the check and the
            // call cannot cause a null dereference.
            tiSurfaceView notificator = _notificator;
            if (null != notificator)
            {
                notificator.requestRender();
            }
            // Only in buffer mode is the array handed back, so the camera can fill it with the
            // next frame. With a single buffer, leaving this out would stop frames after the first
            // one.
            if (!_videoInFullPushMode)
            {
                camera.addCallbackBuffer(data);
            }
        }
    };

    private final SurfaceHolder.Callback _previewSurfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            // Kept so that openCamera, when called from onResume, can start the preview on this
            // existing surface.
            _previewHolder = holder;
            startPreview();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // The holder is cleared so a later open does not start a preview on a destroyed
            // surface; the camera itself stays open.
            _previewHolder = null;
            if (null != _camera)
            {
                _camera.stopPreview();
            }
        }
    };

    public void setNotificatorForRenderRequest(tiSurfaceView notificator)
    {
        _notificator = notificator;
    }

    public void setVideoInFullPushMode(boolean videoInFullPushMode)
    {
        // The preview callback reads this flag on every frame. If a camera is open, the callback
        // is re-registered at once in the new mode.
        _videoInFullPushMode = videoInFullPushMode;
        if (null != _camera)
        {
            setPreviewCallback();
        }
    }

    public boolean isUsingFrontCamera()
    {
        // Facing is queried again by id on each call. The result is false whenever no camera is
        // open, including between onPause and onResume.
        return null != _camera
                && tiCrossAPIInvoke.invoke_method__Camera_getCameraInfo_facing(_cameraId) == CameraInfo.CAMERA_FACING_FRONT;
    }

    public void doCameraFocusNow()
    {
        if (null != _camera)
        {
            // No callback is passed, so nothing here learns when focusing completes.
            _camera.autoFocus(null);
        }
    }

    /**
     * Frees the camera; onResume opens the same one again.
     */
    public void onPause()
    {
        freeCamera();
    }

    public void onResume()
    {
        // This only reopens a camera that createCamera set up and onPause freed: before
        // createCamera and after destroyCamera, _previewView is null. An open camera is left as it
        // is, and a failed reopen leaves _camera null.
        if (null == _camera && null != _previewView)
        {
            openCamera();
        }
    }

    private void freeCamera()
    {
        if (null != _camera)
        {
            // The frame callback is unhooked before the camera stops and is released. Nulling
            // _camera afterwards is what onResume and every null check rely on.
            _camera.setPreviewCallback(null);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    /**
     * Stops the preview, frees the camera and removes the preview view.
     */
    public void destroyCamera()
    {
        freeCamera();
        if (null != _previewView)
        {
            // This needs _frameLayout still set, so destroyCamera has to come before release.
            _frameLayout.removeView(_previewView);
            _previewView = null;
        }
    }

    public void release()
    {
        // This drops references only; the camera is freed by onPause or destroyCamera, not here.
        _notificator = null;
        _frameLayout = null;
        _ctx = null;
    }

    /**
     * Marks an orientation as not forced; every other int value, including 0, counts as forced.
     */
    private static final int NOT_FORCED = Integer.MIN_VALUE;
    /**
     * Static and volatile: one value is shared by every handler and read at open time on whichever
     * thread opens the camera.
     */
    private static volatile int _cameraForcedOrientation = NOT_FORCED;
    private static volatile boolean _cameraForcedFocusModeContinuous = false;
    /**
     * Null means there are no raw values to forward; otherwise it holds eight ints in the order
     * setCameraForcedRawValues takes them.
     */
    private static volatile int[] _cameraForcedRawValues = null;
    private static volatile boolean _enableFakeImageInsertion = false;
    private static final String LOGTAG = tiCameraHandler.class.getName();

    private Context _ctx;
    private FrameLayout _frameLayout;
    private SurfaceView _previewView;
    private SurfaceHolder _previewHolder;
    private Camera _camera;
    /**
     * Kept across onPause and onResume so the reopen uses the same camera.
     */
    private int _cameraId;
    private Camera.Size _previewSize;
    private int _previewFormat;
    private volatile tiSurfaceView _notificator;
    private volatile boolean _videoInFullPushMode;
}
