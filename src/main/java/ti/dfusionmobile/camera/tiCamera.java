/*
 * Counts the device's cameras and finds one by facing, always through tiCrossAPIInvoke; findCamera
 * walks ids from 0 up to the count and stops at the first match, so a count of 0 makes every
 * facing lookup answer -1 and both has-checks false.
 */
package ti.dfusionmobile.camera;

import android.hardware.Camera.CameraInfo;

import ti.dfusionmobile.crossapiinvoke.tiCrossAPIInvoke;

/**
 * The device's cameras, as seen through tiCrossAPIInvoke.
 */
public class tiCamera
{
    /**
     * 0 when the count fails.
     */
    public static int getNumberOfDisponibleCameras()
    {
        // A one-element array serves as the out-parameter that the invoke call fills; its value is
        // read only when the call returns true.
        int[] numberOfCameras = new int[1];
        return tiCrossAPIInvoke.invoke_method__Camera_getNumberOfCameras(numberOfCameras) ? numberOfCameras[0] : 0;
    }

    public static boolean hasFrontCamera()
    {
        return findCamera(CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    public static boolean hasBackCamera()
    {
        return findCamera(CameraInfo.CAMERA_FACING_BACK) >= 0;
    }

    /**
     * The id of the first camera facing that way, or -1.
     */
    static int findCamera(int facing)
    {
        int numberOfCameras = getNumberOfDisponibleCameras();
        for (int id = 0; id < numberOfCameras; id++)
        {
            if (tiCrossAPIInvoke.invoke_method__Camera_getCameraInfo_facing(id) == facing)
            {
                return id;
            }
        }
        return -1;
    }
}
