/*
 * STAND-IN for the native rendering engine and its JNI face, which can't be had here. It keeps what
 * the library hands it (download bytes and notices per dataID, commands in order, custom strings,
 * app functions and managers), counts rendered and pushed frames, is open between open and close,
 * and reports the engine build stamp that tiVersion documents. It holds no licence for any
 * scenario: every load is refused through the surface view's licence notification, and nothing is
 * loaded. Tests and tries stand where the scenario would through callAppFunction and read back what
 * it kept.
 */
package ti.dfusionmobile;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ti.dfusionmobile.render.tiSurfaceView;

public class tiInterface
{
    public static synchronized tiInterface getInstance()
    {
        if (null == _instance)
        {
            _instance = new tiInterface();
        }
        return _instance;
    }

    public synchronized void SDK_instanceOpen(tiSurfaceView surfaceView)
    {
        _surfaceView = surfaceView;
        _opened = true;
    }

    public synchronized boolean SDK_instanceIsOpened()
    {
        return _opened;
    }

    public synchronized void SDK_instanceClose()
    {
        _opened = false;
        _surfaceView = null;
    }

    public String SDK_instanceGetVersion()
    {
        // This stamp is fixed, whereas the engine reports the build of its native library, so the
        // two stamps always match unless the field is rewritten by reflection.
        return _version;
    }

    /* No licence is held for any scenario: the load is refused and nothing is loaded. */
    public void SDK_instanceLoad(String path)
    {
        tiSurfaceView surfaceView;
        synchronized (this)
        {
            surfaceView = _surfaceView;
        }
        if (null != surfaceView)
        {
            surfaceView.notifyLicenseMessage("no licence for the scenario " + path);
        }
    }

    public void SDK_instanceUnload()
    {
        // nothing was loaded
    }

    public synchronized void SDK_instanceResize(int width, int height, int orientation)
    {
        _size = new int[] { width, height, orientation };
    }

    public synchronized void SDK_instanceRender()
    {
        // This only counts the call and draws nothing, unlike the engine, which renders a frame of
        // the loaded scenario.
        _renderedFrames++;
    }

    public synchronized void SDK_instancePushVideoFrame(byte[] frame, int width, int height)
    {
        // The frame bytes, width and height are ignored, and only the count grows.
        _pushedFrames++;
    }

    public synchronized void SDK_instanceSetCameraForcedRawValues(int Oce_minLuminance, int Oce_maxLuminance,
            int Oce_luminanceStepNum, int Aec_minDelta, int Aec_maxDelta, int Aec_deltaStepNum,
            int Awb_colorTemperatureMin, int Awb_colorTemperatureMax, boolean enableFakeImageInsertion)
    {
        _cameraForcedRawValues = Arrays.asList(Oce_minLuminance, Oce_maxLuminance, Oce_luminanceStepNum,
                Aec_minDelta, Aec_maxDelta, Aec_deltaStepNum, Awb_colorTemperatureMin, Awb_colorTemperatureMax,
                enableFakeImageInsertion);
    }

    public synchronized void SDK_instanceEnqueueCommand(String command, String[] params)
    {
        List<String> entry = new ArrayList<String>();
        entry.add(command);
        entry.addAll(Arrays.asList(params));
        _commands.add(entry);
    }

    public synchronized void SDK_instanceSetCustom(String custom)
    {
        _custom = custom;
    }

    public synchronized void SDK_globalSetCustomUserAppDataDirectory(String directory)
    {
        _customUserAppDataDirectory = directory;
    }

    public synchronized void SDK_instanceRegisterDownloadManager(Object manager, String classPath)
    {
        // classPath is ignored here, and only the manager object is kept; the sound manager below
        // is handled the same way.
        _downloadManager = manager;
    }

    public synchronized void SDK_instanceRegisterSoundManager(Object manager, String classPath)
    {
        _soundManager = manager;
    }

    /* A null object removes the function. */
    public synchronized void SDK_instanceRegisterAppFunction(String name, Object object, String method)
    {
        if (null == object)
        {
            _appFunctions.remove(name);
        }
        else
        {
            _appFunctions.put(name, new Object[] { object, method });
        }
    }

    public synchronized void SDK_instanceNotifyStartedDownload(int dataID, int length)
    {
        _downloads.put(dataID, new ByteArrayOutputStream());
        notice(dataID, "started " + length);
    }

    /* The buffer is reused by the caller: only its first amount bytes are copied. */
    public synchronized void SDK_instanceSendDataToDownloadManager(int dataID, byte[] buffer, int amount)
    {
        _downloads.get(dataID).write(buffer, 0, amount);
    }

    public synchronized void SDK_instanceNotifyFinishedDownload(int dataID, int length)
    {
        notice(dataID, "finished " + length);
    }

    public synchronized void SDK_instanceNotifyFailedDownload(int dataID, int length)
    {
        notice(dataID, "failed " + length);
    }

    private void notice(int dataID, String notice)
    {
        if (!_downloadNotices.containsKey(dataID))
        {
            _downloadNotices.put(dataID, new ArrayList<String>());
        }
        _downloadNotices.get(dataID).add(notice);
    }

    /*
     * Calls a registered app function by name as the engine's scenario does, with its parameters as
     * one String[]; the method is reached even when private, as through JNI. False when no function
     * is registered under that name.
     */
    public boolean callAppFunction(String name, String[] params) throws Exception
    {
        Object[] function;
        synchronized (this)
        {
            function = _appFunctions.get(name);
        }
        if (null == function)
        {
            return false;
        }
        for (Class<?> c = function[0].getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Method method = c.getDeclaredMethod((String) function[1], String[].class);
                method.setAccessible(true);
                method.invoke(function[0], (Object) params);
                return true;
            }
            catch (NoSuchMethodException e)
            {
                // look in the superclass
            }
        }
        return false;
    }

    // What was kept, for tests and tries:
    public synchronized Object getDownloadManager() { return _downloadManager; }
    public synchronized Object getSoundManager() { return _soundManager; }
    public synchronized byte[] getDownloadedData(int dataID) { return _downloads.containsKey(dataID) ? _downloads.get(dataID).toByteArray() : null; }
    public synchronized List<String> getDownloadNotices(int dataID) { return _downloadNotices.get(dataID); }
    public synchronized List<List<String>> getEnqueuedCommands() { return new ArrayList<List<String>>(_commands); }
    public synchronized String getCustom() { return _custom; }
    public synchronized String getCustomUserAppDataDirectory() { return _customUserAppDataDirectory; }
    public synchronized int getRenderedFrames() { return _renderedFrames; }
    public synchronized int getPushedFrames() { return _pushedFrames; }
    public synchronized int[] getSize() { return _size; }
    public synchronized List<Object> getCameraForcedRawValues() { return _cameraForcedRawValues; }

    private static tiInterface _instance;
    private String _version = "3.26.26162.Release.Regular";
    private boolean _opened;
    private tiSurfaceView _surfaceView;
    private Object _downloadManager, _soundManager;
    private final Map<String, Object[]> _appFunctions = new HashMap<String, Object[]>();
    private final Map<Integer, ByteArrayOutputStream> _downloads = new HashMap<Integer, ByteArrayOutputStream>();
    private final Map<Integer, List<String>> _downloadNotices = new HashMap<Integer, List<String>>();
    private final List<List<String>> _commands = new ArrayList<List<String>>();
    private String _custom, _customUserAppDataDirectory;
    private int _renderedFrames, _pushedFrames;
    private int[] _size;
    private List<Object> _cameraForcedRawValues;
}
