/*
 * Calls camera and GLSurfaceView methods through reflection, looking each class, method or field
 * up by name at run time instead of referencing it directly. Every method catches the reflection
 * exceptions, prints their stack traces and reports failure through its return value: false for
 * the boolean methods and -1 for the int methods. Some calls run only when tiHwSwInfo reports a
 * high enough API level; below it they do nothing and return true. Values that are read come back
 * either as the return value or in a caller-supplied array slot, and no state is kept between
 * calls.
 */
package ti.dfusionmobile.crossapiinvoke;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import ti.dfusionmobile.hwswinfo.tiHwSwInfo;

public class tiCrossAPIInvoke {
	private static final String LOGTAG = tiCrossAPIInvoke.class.getName();
	
	/**
	 * Sets the EGL client version on the given view, passing ver as-is, e.g. 2 for an OpenGL ES
	 * 2.0 context. Returns true both on success and when the API level is below APIVERSION_8,
	 * where the call is skipped, so true alone does not show that the version was set.
	 */
	public static boolean invoke_method_GLSurfaceView_setEGLContextClientVersion(GLSurfaceView glSurfaceView, int ver)
	{
		boolean result = true;
		
		if (tiHwSwInfo.getEvaluatedValue_APIVersion() >= tiHwSwInfo.APIVERSION_8)
		{
			try {
				Class<?>[] parameterTypes = {int.class};
				// getMethod finds public methods only, and the int.class parameter type must match
				// exactly; a lookup with Integer.class would not find this method.
				Method method = Class.forName("android.opengl.GLSurfaceView").getMethod("setEGLContextClientVersion", parameterTypes);
				// The int is autoboxed for invoke and unboxed again to match the int parameter; an
				// exception thrown by the method itself arrives wrapped in
				// InvocationTargetException.
				method.invoke(glSurfaceView, ver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				result = false;
			} catch (SecurityException e) {
				e.printStackTrace();
				result = false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				result = false;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				result = false;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				result = false;
			}	catch (ClassNotFoundException e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}
	
	/**
	 * Returns the facing field of the CameraInfo for cameraID, or -1 if any reflective step fails;
	 * errors raised inside getCameraInfo also come back as InvocationTargetException, so -1 covers
	 * them too.
	 */
	public static int invoke_method__Camera_getCameraInfo_facing(int cameraID)
	{
		/*
		 * android.hardware.Camera.getCameraInfo(int, CameraInfo)
		 * android.hardware.Camera.CameraInfo.facing
		 */
		
		int result = -1;
		
		try {
			Class<?> cls = Class.forName("android.hardware.Camera$CameraInfo");
			// An empty CameraInfo is built with its no-argument constructor; getCameraInfo fills
			// it in place, so the same object is read afterwards.
			Object cameraInfo = cls.newInstance();

			// --> getCameraInfo(int cameraID, CameraInfo cameraInfo)
			Class<?>[] parameterTypes = {int.class, cls};
			Object[] params = {cameraID, cameraInfo};
			Method method = Class.forName("android.hardware.Camera").getMethod("getCameraInfo", parameterTypes);
			// getCameraInfo is static, so the receiver passed to invoke is null.
			method.invoke(null, params);
			
			// --> facing
			result = cameraInfo.getClass().getField("facing").getInt(cameraInfo);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same steps as the facing lookup, but reads the orientation field instead; -1 again marks
	 * failure.
	 */
	public static int invoke_method__Camera_getCameraInfo_orientation(int cameraID)
	{
		/*
		 * android.hardware.Camera.getCameraInfo(int, CameraInfo)
		 * android.hardware.Camera.CameraInfo.orientation
		 */
		
		int result = -1;
		
		try {
			Class<?> cls = Class.forName("android.hardware.Camera$CameraInfo");
			Object cameraInfo = cls.newInstance();

			// --> getCameraInfo(int cameraID, CameraInfo cameraInfo)
			Class<?>[] parameterTypes = {int.class, cls};
			Object[] params = {cameraID, cameraInfo};
			Method method = Class.forName("android.hardware.Camera").getMethod("getCameraInfo", parameterTypes);
			method.invoke(null, params);
			
			// --> orientation
			result = cameraInfo.getClass().getField("orientation").getInt(cameraInfo);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Stores the camera count in result[0] and returns whether the reflective call worked; result
	 * needs at least one element. The slot is written even on failure, then holding -1, so callers
	 * can check either the flag or the value.
	 */
	public static boolean invoke_method__Camera_getNumberOfCameras(int[] result)
	{
		/*
		 * android.hardware.Camera.getNumberOfCameras()
		 */
		
		boolean res = true;
                int numberOfCameras = -1;
		
		try {
			Class<?>[] parameterTypes = {};
			Object[] params = {};
			Method method = Class.forName("android.hardware.Camera").getMethod("getNumberOfCameras", parameterTypes);
			// invoke boxes the static method's int return into an Integer, which is cast and
			// unboxed here.
			numberOfCameras = (Integer) method.invoke(null, params);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			res = false;
		} catch (SecurityException e) {
			e.printStackTrace();
			res = false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			res = false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			res = false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			res = false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			res = false;
		}
                
                result[0] = numberOfCameras;
		
		return res;
	}
        
        /**
         * Opens camera id through the static Camera.open(int) and hands the new Camera back in
         * _camera[0], which must have at least one element.
         */
        public static boolean invoke_method_Camera_open_with_id(Camera[] _camera, int id)
	{
            boolean res = true;

            // Starting from the current slot value means a failed call writes that same value
            // back, leaving _camera[0] unchanged.
            Camera camera = _camera[0];
            try {
                Class<?>[] parameterTypes = {int.class};
                Object[] params = {id};
                Method method = Class.forName("android.hardware.Camera").getMethod("open", parameterTypes);
                // Because open is static, invoke ignores the camera passed as receiver; errors
                // raised inside open come back as InvocationTargetException and give false.
                camera = (Camera) method.invoke(camera, params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                res = false;
            } catch (SecurityException e) {
                e.printStackTrace();
                res = false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                res = false;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                res = false;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                res = false;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                res = false;
            }           

            _camera[0] = camera;
            return res;
        }
        
        /**
         * Returns false only when FOCUS_MODE_CONTINUOUS_VIDEO is missing from the supported focus
         * modes of cp or a reflective step fails; below APIVERSION_9 the check is skipped and true
         * is returned.
         */
        public static boolean invoke_method__Camera_Parameters_isSupported_FOCUS_MODE_CONTINUOUS_VIDEO(Camera.Parameters cp)
	{
            boolean res = true;
            
            if (tiHwSwInfo.getEvaluatedValue_APIVersion() >= tiHwSwInfo.APIVERSION_9)
            {
                String focusMode;
                // The constant's value is read from its static field, so get ignores its
                // String.class argument.
                try {
                    Class<?>[] parameterTypes = {};
                    
                    //get continuous video support
             
                    focusMode = (String) Camera.Parameters.class.getDeclaredField("FOCUS_MODE_CONTINUOUS_VIDEO").get(String.class);
     
                    //get supported focus mode
                    Object[] params = {};
                    // The method is looked up on Camera.Parameters and then invoked on cp, so cp
                    // must be non-null.
                    Method method = Camera.Parameters.class.getMethod("getSupportedFocusModes", parameterTypes);
                    List<String> supportedFocusModes = (List<String>) method.invoke(cp, params);
                    // contains compares with equals, so the constant's string must match an entry
                    // exactly.
                    if(!supportedFocusModes.contains(focusMode))
                        res = false;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    res = false;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    res = false;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    res = false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    res = false;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    res = false;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    res = false;
                }
            }
            return res;
        }

    /**
     * Switches cp to the continuous-video focus mode without first checking support; cp only holds
     * settings, so the change takes effect once the caller passes cp back to its Camera. Below
     * APIVERSION_9 nothing is done and true is returned.
     */
    public static boolean invoke_method__Camera_Parameters_setFocusMode_FOCUS_MODE_CONTINUOUS_VIDEO(Camera.Parameters cp)
	{
		/*
		 * android.hardware.Camera.Parameters.setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)
		 */
		boolean res = true;
		
		if (tiHwSwInfo.getEvaluatedValue_APIVersion() >= tiHwSwInfo.APIVERSION_9)
		{
			try {
				Class<?>[] parameterTypes = {String.class};
                                
                                // get video continuous focus mode
                                String videoContinuousFocusMode = (String) Camera.Parameters.class.getDeclaredField("FOCUS_MODE_CONTINUOUS_VIDEO").get(String.class);
                                
                                // The mode string fills the argument array that matches the single
                                // String parameter of setFocusMode.
                                Object[] params = {videoContinuousFocusMode};
				Method method = Camera.Parameters.class.getMethod("setFocusMode", parameterTypes);
				// Errors thrown by setFocusMode itself arrive wrapped in InvocationTargetException
				// and make the result false.
				method.invoke(cp, params);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				res = false;
			} catch (SecurityException e) {
				e.printStackTrace();
				res = false;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				res = false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				res = false;
			} catch (NoSuchFieldException e) {
                                e.printStackTrace();
                                res = false;
			} catch (InvocationTargetException e) {
                                e.printStackTrace();
                                res = false;
			}
		}
		
		return res;
	}
        
        /**
         * Fills result[0] with the focal length, result[1] with the horizontal view angle and
         * result[2] with the vertical view angle of cp, so result needs at least three elements.
         * Below APIVERSION_8 nothing is written and true is returned.
         */
        public static boolean invoke_method__Camera_Parameters_getFocalLength_getHorizontalViewAngle_getVerticalViewAngle(Camera.Parameters cp, float[] result)
	{
		/*
		 * android.hardware.Camera.Parameters.getFocalLength()
		 * android.hardware.Camera.Parameters.getHorizontalViewAngle()
		 * android.hardware.Camera.Parameters.getVerticalViewAngle()
		 */
		
		boolean res = true;
		
		if (tiHwSwInfo.getEvaluatedValue_APIVersion() >= tiHwSwInfo.APIVERSION_8)
		{
	
			Class<?>[] parameterTypes = {};
			Object[] params = {};
			
			Method methodgFL = null;
                        Method methodgHVA = null;
                        Method methodgVVA = null;
			// All three methods are looked up before any is invoked, so a missing method leaves
			// result untouched, while a failure during an invoke can leave earlier slots already
			// filled.
			try {
				methodgFL = Camera.Parameters.class.getMethod("getFocalLength", parameterTypes);
                                methodgHVA = Camera.Parameters.class.getMethod("getHorizontalViewAngle", parameterTypes);
                                methodgVVA = Camera.Parameters.class.getMethod("getVerticalViewAngle", parameterTypes);
			
                                // Each Float return value is unboxed into its float slot.
                                result[0] = (Float) methodgFL.invoke(cp, params);
                                result[1] = (Float) methodgHVA.invoke(cp, params);
                                result[2] = (Float) methodgVVA.invoke(cp, params);
			
                        } catch (IllegalArgumentException e) {
                                e.printStackTrace();
				res = false;
			} catch (SecurityException e) {
                                e.printStackTrace();
				res = false;
			} catch (IllegalAccessException e) {
                                e.printStackTrace();
				res = false;
			} catch (NoSuchMethodException e) {
                                e.printStackTrace();
				res = false;
			} catch (InvocationTargetException e) {
                                e.printStackTrace();
				res = false;	
			}
		}
		
		return res;
	}
}
