/*
 * Detects device hardware and software traits once at startup and keeps them in static fields for
 * the rest of the program to query. Initialize runs the detectors in a fixed sequence: it maps the
 * build manufacturer onto a small id table, records model and SDK level, asks the camera helper
 * for camera counts, reads CPU core counts from sysfs and probes EGL for the highest multisample
 * count. It then matches the normalized manufacturer, model and API version against hard-coded
 * exclusion tables that switch off FSAA or particular GLES2 context schemes. The results are
 * copied into a string map and logged. Callers use the getters, or pass a requested FSAA level or
 * context scheme through the evaluate...ExclusionFor methods to get a value with the exclusions
 * applied.
 */
package ti.dfusionmobile.hwswinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import ti.dfusionmobile.camera.tiCamera;

/**
 * All members are static, so the values detected by Initialize are shared by every caller in the
 * process.
 */
public class tiHwSwInfo
{
	/**
	 * Manufacturer ids double as row indices: each constant equals the position of its spelling
	 * row in MANUFACTURER_strings, so id 0x7 selects row 7. getEvaluatedValue_Manufacturer_String
	 * indexes that array directly by id, so a new id must take the next free value and the same
	 * position in both arrays below.
	 */
	public static final int MANUFACTURER_UNKNOWN = 0x00000000;
	public static final int MANUFACTURER_SONYERICSSON = 0x00000001;
	public static final int MANUFACTURER_MOTOROLA = 0x00000002;
	public static final int MANUFACTURER_ACER = 0x00000003;
	public static final int MANUFACTURER_SAMSUNG = 0x00000004;
	public static final int MANUFACTURER_LGE = 0x00000005;	
	public static final int MANUFACTURER_TI = 0x00000006;	
	public static final int MANUFACTURER_HTC = 0x00000007;	
	public static final int MANUFACTURER_SHARP = 0x00000008;	
	public static final int MANUFACTURER_NVIDIA = 0x00000009;	
	public static final int MANUFACTURER_INTEL = 0x0000000A;
	public static final int MANUFACTURER_ARCHOS = 0x0000000B;

	/**
	 * Each array lists the exact, case-sensitive spellings that Build.MANUFACTURER may report for
	 * one id; the first entry is the canonical name used by the exclusion tables, the system info
	 * map and the log.
	 */
	public static final String MANUFACTURER_UNKNOWN_string[] = { "Unknown" };
	public static final String MANUFACTURER_SONYERICSSON_string[] = { "SONYERICSSON", "Sony Ericsson" };
	public static final String MANUFACTURER_MOTOROLA_string[] = { "MOTOROLA", "Motorola", "motorola" };
	public static final String MANUFACTURER_ACER_string[] = { "ACER", "Acer" };
	public static final String MANUFACTURER_SAMSUNG_string[] = { "SAMSUNG", "Samsung", "samsung"  };
	public static final String MANUFACTURER_LGE_string[] = { "LGE" };
	public static final String MANUFACTURER_TI_string[] = { "TI" };
	public static final String MANUFACTURER_HTC_string[] = { "HTC" };
	public static final String MANUFACTURER_SHARP_string[] = { "SHARP" };
	public static final String MANUFACTURER_NVIDIA_string[] = { "NVIDIA" };
	public static final String MANUFACTURER_INTEL_string[] = { "INTEL", "Intel", "intel"  };
	public static final String MANUFACTURER_ARCHOS_string[] = { "ARCHOS", "Archos", "archos"  };
	/**
	 * Row m of this table and entry m of MANUFACTURER_ids describe the same manufacturer;
	 * EvaluateManufacturer walks them in parallel, so their lengths and order must match.
	 */
	public static final String MANUFACTURER_strings[][] = { MANUFACTURER_UNKNOWN_string, MANUFACTURER_SONYERICSSON_string, MANUFACTURER_MOTOROLA_string, MANUFACTURER_ACER_string, MANUFACTURER_SAMSUNG_string, MANUFACTURER_LGE_string, MANUFACTURER_TI_string, MANUFACTURER_HTC_string, MANUFACTURER_SHARP_string, MANUFACTURER_NVIDIA_string, MANUFACTURER_INTEL_string, MANUFACTURER_ARCHOS_string };
	public static final int MANUFACTURER_ids[] = {MANUFACTURER_UNKNOWN, MANUFACTURER_SONYERICSSON, MANUFACTURER_MOTOROLA, MANUFACTURER_ACER, MANUFACTURER_SAMSUNG, MANUFACTURER_LGE, MANUFACTURER_TI, MANUFACTURER_HTC, MANUFACTURER_SHARP, MANUFACTURER_NVIDIA, MANUFACTURER_INTEL, MANUFACTURER_ARCHOS } ;
	
	
	/**
	 * Only visible before Initialize runs, since EvaluateModel overwrites the model with
	 * Build.MODEL.
	 */
	public static final String MODEL_UNKNOWN_string[] = { "Unknown" };
	
	/**
	 * SDK levels that CheckAPIVersion keeps as-is; the exclusion tables compare against their
	 * decimal strings, such as "8".
	 */
	public static final int APIVERSION_1 = 1;
	public static final int APIVERSION_2 = 2;
	public static final int APIVERSION_3 = 3;
	public static final int APIVERSION_4 = 4;
	public static final int APIVERSION_5 = 5;
	public static final int APIVERSION_6 = 6;
	public static final int APIVERSION_7 = 7;
	public static final int APIVERSION_8 = 8;
	public static final int APIVERSION_9 = 9;
	public static final int APIVERSION_10 = 10;
	public static final int APIVERSION_11 = 11;
	public static final int APIVERSION_12 = 12;
	public static final int APIVERSION_13 = 13;
	public static final int APIVERSION_14 = 14;
	public static final int APIVERSION_15 = 15;
	public static final int APIVERSION_16 = 16;
	public static final int APIVERSION_17 = 17;
	/**
	 * CheckAPIVersion keeps SDK levels from 1 up to this value and maps everything outside that
	 * range to APIVERSION_UNKNOWN.
	 */
	public static final int APIVERSION_LATEST_KNOWN = APIVERSION_17;
	/**
	 * Evaluates to 18, so an unrecognized SDK is reported as "18" in the info map and in exclusion
	 * matching, where a row pinned to a real level never matches it.
	 */
	public static final int APIVERSION_UNKNOWN = APIVERSION_17 + 1; // ... to be incremented when adding new APIVERSION_xxx
		
	
	/**
	 * Replaced by Initialize on every call, even repeat calls; only
	 * getRawInfo_ApplicationInfo_sourceDir and CheckExternalStorage read it, and both fall back
	 * when it is null.
	 */
	private static Context _ctx = null ;
	private static Context getContext() { return _ctx; }
	
	/**
	 * Makes Initialize run detection only once; log_listing refuses to print the listing until it
	 * is true.
	 */
	private static boolean _bIsInitialized = false ;
	public static boolean getIsInitialized() { return _bIsInitialized; }
	
	/**
	 * Only stored and returned here; no method in this class changes it from false.
	 */
	private static boolean _bIsWantedBackCompatibilityForExternalStorage = false ;
	public static boolean getIsWantedBackCompatibilityForExternalStorage() { return _bIsWantedBackCompatibilityForExternalStorage; }
		
	
	/**
	 * Only log_listing consults this switch; the other log calls in the class always run.
	 */
	private static boolean _log_enabled = true;
	private static final String LOGTAG = tiHwSwInfo.class.getName();
	

	private static int _iEvaluatedValue_Manufacturer = tiHwSwInfo.MANUFACTURER_UNKNOWN;
	public static int getEvaluatedValue_Manufacturer() { return _iEvaluatedValue_Manufacturer; }
	/**
	 * Uses the id as an index into MANUFACTURER_strings and returns that row's first spelling; an
	 * id outside the table's range throws inside the try and leaves the "Unknown" default.
	 */
	public static String getEvaluatedValue_Manufacturer_String() { String sRet = MANUFACTURER_UNKNOWN_string[0]; try { sRet = MANUFACTURER_strings[_iEvaluatedValue_Manufacturer][0]; } catch (Exception e) {} return sRet; }
	/**
	 * Holds Build.MODEL verbatim after Initialize, with no normalization, and unlike the
	 * manufacturer and API fields it is public and writable.
	 */
	public static String _sEvaluatedValue_Model = MODEL_UNKNOWN_string[0];
	public static String getEvaluatedValue_Model_String() { return _sEvaluatedValue_Model; }
	/**
	 * Stays APIVERSION_UNKNOWN until CheckAPIVersion runs.
	 */
	private static int _iEvaluatedValue_APIVersion = tiHwSwInfo.APIVERSION_UNKNOWN;
	public static int getEvaluatedValue_APIVersion() { return _iEvaluatedValue_APIVersion; }
	public static String getEvaluatedValue_APIVersion_String() { return String.valueOf(getEvaluatedValue_APIVersion()); }
	/**
	 * Becomes true once the evaluated API version is 5 or higher; see CheckLayeredModeSupport.
	 */
	private static boolean _bSupportsLayeredMode = false;
	public static boolean getSupportsLayeredMode() { return _bSupportsLayeredMode; }
	private static boolean _bHasFrontCamera = false;
	public static boolean getHasFrontCamera() { return _bHasFrontCamera; }
	public static String getHasFrontCamera_String() { return _bHasFrontCamera ? "true" : "false"; }
	private static boolean _bHasBackCamera = false;
	public static boolean getHasBackCamera() { return _bHasBackCamera; }
	public static String getHasBackCamera_String() { return _bHasBackCamera ? "true" : "false"; }
	/**
	 * The camera fields hold a snapshot taken by CheckCamera during Initialize; later camera
	 * changes are not reflected.
	 */
	private static int _iNumberOfCameras = 0;
	public static int getNumberOfCameras() { return _iNumberOfCameras; }
	/**
	 * Defaults to 1, and CheckNumberOfProcessorCores never lowers it below 1.
	 */
	private static int _iNumberOfProcessorCores = 1;
	public static int getNumberOfProcessorCores() { return _iNumberOfProcessorCores; }
	/**
	 * Set from the ECT_FSAA table and independent of _bFSAAIsSupported, which comes from the EGL
	 * probe, so a device can report FSAA as supported and still be excluded.
	 */
	private static boolean _bFSAAIsExcludedAPriori = false;
	private static boolean _bFSAAIsSupported = false;
	private static int _iFSAAMax = 0;
	/**
	 * Starting sample count for the downward search in CheckFSAA.
	 */
	private static final int _iFSAAMax__DEFAULT = 32;
	public static boolean getFSAAIsExcludedAPriori() { return _bFSAAIsExcludedAPriori; }
	public static String getFSAAIsExcludedAPriori_String() { return _bFSAAIsExcludedAPriori ? "true" : "false"; }
	public static String getFSAAIsSupported_String() { return _bFSAAIsSupported ? "true" : "false"; }
	public static boolean getFSAAIsSupported() { return _bFSAAIsSupported; }
	public static String getFSAAMax_String() { return String.valueOf(_iFSAAMax); }
	public static int getFSAAMax() { return _iFSAAMax; }		
	/**
	 * One flag per GLES2 context scheme, each set from its ECT_EGLContext table; they are public
	 * and also reachable through the Set...SupportWithExcludedAPrioriAs methods.
	 */
	public static boolean _bGLES2_5650DIsExcludedAPriori = false;
	public static boolean _bGLES2_8880DIsExcludedAPriori = false;	
	public static boolean _bGLES2_8888DIsExcludedAPriori = false;
	/**
	 * Initialize sets both to true; otherwise they are only stored and returned, and the
	 * evaluate...ExclusionFor methods do not read them.
	 */
	private static boolean _bExclusionsAreUsed_FSAA, _bExclusionsAreUsed_EGLContext;
	public static boolean getGLES2_5650DIsExcludedAPriori() { return _bGLES2_5650DIsExcludedAPriori; }
	public static String getGLES2_5650DIsExcludedAPriori_String() { return _bGLES2_5650DIsExcludedAPriori ? "true" : "false"; }
	public static boolean getGLES2_8880DIsExcludedAPriori() { return _bGLES2_8880DIsExcludedAPriori; }
	public static String getGLES2_8880DIsExcludedAPriori_String() { return _bGLES2_8880DIsExcludedAPriori ? "true" : "false"; }
	public static boolean getGLES2_8888DIsExcludedAPriori() { return _bGLES2_8888DIsExcludedAPriori; }
	public static String getGLES2_8888DIsExcludedAPriori_String() { return _bGLES2_8888DIsExcludedAPriori ? "true" : "false"; }
	/* ... to be extended if needed */
	public static boolean getEGLSchemeExcludedAPriori() { return getGLES2_5650DIsExcludedAPriori() || getGLES2_8880DIsExcludedAPriori() || getGLES2_8888DIsExcludedAPriori(); }
	/**
	 * True when at least one of the three scheme flags is set.
	 */
	public static String getEGLSchemeExcludedAPriori_String() { return getEGLSchemeExcludedAPriori() ? "true" : "false"; }	
	/**
	 * Null until CreateSystemInfoMap runs inside Initialize, so getSystemInfoMap returns null
	 * before initialization.
	 */
	private static Map<String,String> _mapSystemInfo = null;
	public static Map<String,String> getSystemInfoMap() { return _mapSystemInfo; }	
	
	
	/**
	 * These return the android.os.Build fields unchanged; the evaluated getters above are the
	 * normalized forms.
	 */
	public static String getRawInfo_android_os_Build_BOARD() { return android.os.Build.BOARD; }
	public static String getRawInfo_android_os_Build_BRAND() { return android.os.Build.BRAND; }
	public static String getRawInfo_android_os_Build_CPU_ABI() { return android.os.Build.CPU_ABI; }
	public static String getRawInfo_android_os_Build_DEVICE() { return android.os.Build.DEVICE; }
	public static String getRawInfo_android_os_Build_DISPLAY() { return android.os.Build.DISPLAY; }
	public static String getRawInfo_android_os_Build_FINGERPRINT() { return android.os.Build.FINGERPRINT; }
	public static String getRawInfo_android_os_Build_HOST() { return android.os.Build.HOST; }
	public static String getRawInfo_android_os_Build_ID() { return android.os.Build.ID; }
	public static String getRawInfo_android_os_Build_MANUFACTURER() { return android.os.Build.MANUFACTURER; }
	public static String getRawInfo_android_os_Build_MODEL() { return android.os.Build.MODEL; }
	public static String getRawInfo_android_os_Build_PRODUCT() { return android.os.Build.PRODUCT; }
	public static String getRawInfo_android_os_Build_TAGS() { return android.os.Build.TAGS; }
	public static String getRawInfo_android_os_Build_TYPE() { return android.os.Build.TYPE; }
	public static String getRawInfo_android_os_Build_USER() { return android.os.Build.USER; }
	
	
	/**
	 * Looks up this application's installed package path through PackageManager. Without a context
	 * it returns "Unknown_sourceDir"; if the package name cannot be resolved it prints the stack
	 * trace and throws a RuntimeException, which propagates out of CreateSystemInfoMap and
	 * Initialize.
	 */
	public static String getRawInfo_ApplicationInfo_sourceDir()
    {
		String dir = "Unknown_sourceDir";
		PackageManager manager = null;
		ApplicationInfo applicationInfo = null;

		if (null != getContext())
		{
			manager = getContext().getPackageManager();
			try
			{
				applicationInfo = manager.getApplicationInfo(getContext().getPackageName(), 0);
				dir = applicationInfo.sourceDir;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				throw new RuntimeException("Unable to obtain application info, aborting...");
			}
		}
   		return dir;
    }
        	

	/**
	 * Compares Build.MANUFACTURER against every spelling of every row with case-sensitive equals
	 * and stores the id of the matching row; no match leaves MANUFACTURER_UNKNOWN. The loops do
	 * not stop at a hit, so a spelling listed in two rows would resolve to the later row. For
	 * example, a raw value equal to the third spelling of row 2 yields id 2, whose reported string
	 * is that row's first spelling.
	 */
	private static void EvaluateManufacturer()
	{
		int m;
		int mm;
		String sManufacturer = getRawInfo_android_os_Build_MANUFACTURER();
		
		// Reset first so that a name matching no row ends as unknown rather than keeping an
		// earlier result.
		_iEvaluatedValue_Manufacturer = MANUFACTURER_UNKNOWN;
		

		for (m = 0 ; m < MANUFACTURER_strings.length ; m++)
		{			
			for (mm = 0 ; mm < MANUFACTURER_strings[m].length ; mm++)
			{
				if (sManufacturer.equals(MANUFACTURER_strings[m][mm]))
				{
					_iEvaluatedValue_Manufacturer = MANUFACTURER_ids[m];
				}				 
			}
		}
	}
	
	
	/**
	 * Accepts Build.VERSION.SDK_INT only inside 1..APIVERSION_LATEST_KNOWN; for example SDK 10 is
	 * stored as 10, while SDK 19 is stored as APIVERSION_UNKNOWN, which is 18.
	 */
	private static void CheckAPIVersion()
	{
		int iBuildSDKVersion = Build.VERSION.SDK_INT;
		
		if (iBuildSDKVersion < APIVERSION_1 || iBuildSDKVersion > APIVERSION_LATEST_KNOWN)
		{
			_iEvaluatedValue_APIVersion = APIVERSION_UNKNOWN;
		}
		else
		{ 
			_iEvaluatedValue_APIVersion = iBuildSDKVersion;
		}
	}
	
	
	/**
	 * Depends on CheckAPIVersion having run first. Because APIVERSION_UNKNOWN (18) is above 5,
	 * unrecognized versions also enable layered mode. It only ever sets the flag to true.
	 */
	private static void CheckLayeredModeSupport()
	{
		if (_iEvaluatedValue_APIVersion >= APIVERSION_5)
		{
			_bSupportsLayeredMode = true;
		}		
	}
	
	
	/**
	 * Copies Build.MODEL as-is, so exclusion rows must match its exact spelling and case.
	 */
	private static void EvaluateModel()
	{
		_sEvaluatedValue_Model = getRawInfo_android_os_Build_MODEL();
	}


	/**
	 * Delegates to tiCamera and stores its three answers.
	 */
	private static void CheckCamera()
	{
		_iNumberOfCameras = tiCamera.getNumberOfDisponibleCameras();
		_bHasFrontCamera = tiCamera.hasFrontCamera();
		_bHasBackCamera = tiCamera.hasBackCamera();  	
	}
	

	/**
	 * Returns the absolute path of a storage root: the external storage directory when its state
	 * is MEDIA_MOUNTED, otherwise the app's internal files directory when a context is known, and
	 * an empty string when neither is available. A read-only state is not equal to MEDIA_MOUNTED,
	 * so it also falls through to the internal directory.
	 */
	public static String CheckExternalStorage() {
		String resultingPath = "";
		File storageDirectory = null; 

			
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
		    // already mounted, we can use it straight
			storageDirectory = Environment.getExternalStorageDirectory();
		}
		
		if ((null == storageDirectory) && (null != getContext())) {
			// external storage not usable (read only, not mounted, or in bad state)
			// => use internal files directory instead
			storageDirectory = getContext().getFilesDir();
		}

		// Null here means external storage was not mounted and no context was set.
		if (null != storageDirectory) {
			resultingPath = storageDirectory.getAbsolutePath();
		}
     		
		return resultingPath;
	}

	/**
	 * These setters and getters only store and return flags; nothing in this class acts on them.
	 */
	public static void SetExclusionsAreUsed_FSAA(boolean bA)
	{
		_bExclusionsAreUsed_FSAA = bA;
	}


	public static void SetExclusionsAreUsed_EGLContext(boolean bA)
	{
		_bExclusionsAreUsed_EGLContext = bA;
	}


	public static boolean GetExclusionsAreUsed_FSAA()
	{
		return _bExclusionsAreUsed_FSAA;
	}


	public static boolean GetExclusionsAreUsed_EGLContext()
	{
		return _bExclusionsAreUsed_EGLContext;
	}


	/**
	 * Records a probe result; CheckFSAA passes the highest sample count it found.
	 */
	public static void EnableFSAASupportWithValue(int iMax)
	{
		_iFSAAMax = iMax;
		_bFSAAIsSupported = true;
	}	


	/**
	 * The maximum of 0 is what the info map and the log report for an unsupported device.
	 */
	public static void DisableFSAASupport()
	{
		_iFSAAMax = 0;		
		_bFSAAIsSupported = false;
	}
	
	
	public static void SetFSAAIsExcludedAPriori(boolean bA)
	{
		_bFSAAIsExcludedAPriori = bA;
	}		
	

	public static void SetGLES2_5650DSupportWithExcludedAPrioriAs(boolean bA)
	{		
		_bGLES2_5650DIsExcludedAPriori = bA;
	}
	

	public static void SetGLES2_8880DSupportWithExcludedAPrioriAs(boolean bA)
	{
		_bGLES2_8880DIsExcludedAPriori = bA;	
	}
	

	public static void SetGLES2_8888DSupportWithExcludedAPrioriAs(boolean bA)
	{
		_bGLES2_8888DIsExcludedAPriori = bA;
	}
	
	
	/**
	 * Probes the default EGL display for multisampling. It asks eglChooseConfig for a config with
	 * one sample buffer and nSamples samples, starting at 32 and stepping down by one, and stops
	 * at the first count that yields at least one config. For example, if 32 through 5 give no
	 * config and 4 gives one, FSAA is enabled with a maximum of 4; if nothing works down to 1,
	 * FSAA is disabled. It needs EGL to be available and is called once from Initialize.
	 */
	public static void CheckFSAA()
	{
		// Clears any earlier result so that a probe finding nothing leaves FSAA marked
		// unsupported.
		DisableFSAASupport();
		
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		// The display must be initialized before eglChooseConfig can query it; null means the EGL
		// version numbers are not returned.
		egl.eglInitialize(dpy, null);

		// Only the count is used afterwards, so a single config slot is enough.
		int[] configCount = new int[1];
		EGLConfig[] configs = new EGLConfig[1];

		// look for the highest sample count for which a config exists
		int nSamples = _iFSAAMax__DEFAULT;
		// Stays false if the loop runs down to 0 without a hit.
		boolean bOK = false;

		while ((nSamples > 0))
		{
			egl.eglChooseConfig(dpy,
					new int[]
					{
							EGL10.EGL_SAMPLE_BUFFERS, 1,
							EGL10.EGL_SAMPLES, nSamples,
							EGL10.EGL_NONE
					},
					configs, 1, configCount);

			// Success is judged by the returned count, not by the boolean result of
			// eglChooseConfig.
			if (configCount[0] >= 1)
			{
				bOK = true;
				break;
			}
			nSamples--;
		}

		if (bOK)
		{
			EnableFSAASupportWithValue(nSamples);
		}
		else
		{
			DisableFSAASupport();
		}
	}
	
	
	// Exclusion criteria tables : each entry is { manufacturer, model, API version },
	// a field set to "*" matches any value.
	public static final String ECT_EGLContext__GLES2_5650D[][] =
	{
	};


	/**
	 * Rows follow the { manufacturer, model, API version } layout; the manufacturer column uses a
	 * row's first spelling so it lines up with getEvaluatedValue_Manufacturer_String.
	 */
	public static final String ECT_EGLContext__GLES2_8880D[][] =
	{
		{ tiHwSwInfo.MANUFACTURER_HTC_string[0],
			"ADR6300",
			String.valueOf(tiHwSwInfo.APIVERSION_8)
		} 
	};

	/**
	 * Same layout; a match here makes evaluateEGLContextExclusionFor step down from the
	 * GLES2_8888D scheme.
	 */
	public static final String ECT_EGLContext__GLES2_8888D[][] =
	{
		{ tiHwSwInfo.MANUFACTURER_MOTOROLA_string[0],
			"Droid",
			String.valueOf(tiHwSwInfo.APIVERSION_8)
		} 
	};
	
	/**
	 * Devices matched here get FSAA excluded a priori; each row pins an exact model and SDK level,
	 * so the same model on another SDK level is not excluded.
	 */
	public static final String ECT_FSAA[][] =
	{
		{ tiHwSwInfo.MANUFACTURER_SAMSUNG_string[0],
			"GT-P1000",
			String.valueOf(tiHwSwInfo.APIVERSION_8)
		},
		{ tiHwSwInfo.MANUFACTURER_MOTOROLA_string[0],
			"Droid",
			String.valueOf(tiHwSwInfo.APIVERSION_8)
		},
		{ tiHwSwInfo.MANUFACTURER_MOTOROLA_string[0],
			"DROID2 GLOBAL",
			String.valueOf(tiHwSwInfo.APIVERSION_10)
		},
		{ tiHwSwInfo.MANUFACTURER_SAMSUNG_string[0],
			"GT-I9000",
			String.valueOf(tiHwSwInfo.APIVERSION_8)
		},
		{ tiHwSwInfo.MANUFACTURER_SAMSUNG_string[0],
			"GT-I9001",
			String.valueOf(tiHwSwInfo.APIVERSION_10)
		},
		{ tiHwSwInfo.MANUFACTURER_HTC_string[0],
			"HTC_Flyer_P512_NA",
			String.valueOf(tiHwSwInfo.APIVERSION_13)
		},
		{ tiHwSwInfo.MANUFACTURER_SAMSUNG_string[0],
			"Nexus S",
			String.valueOf(tiHwSwInfo.APIVERSION_10)
		}
		
	};
	
	
	/**
	 * Returns true when the device tuple ts matches at least one row of t. It first checks that ts
	 * and every row have exactly ECT__IDs_count fields; any length mismatch logs an error and the
	 * whole table yields false. A row matches when each of its fields is either "*" or equal to
	 * the tuple's field, compared as exact strings. An empty table yields false. Example: tuple
	 * {"X", "M", "8"} matches row {"*", "M", "8"} but not {"X", "M", "10"}.
	 */
	private static boolean CheckIfDeviceIsMatchingECTLine(String ts[], String t[][])
	{
		int i, j;
		
		boolean bCoherent = true;
		boolean bMatch = false;

		if (bCoherent)
		{
			// CheckIfDeviceIsExcludedFrom__generic builds the tuple with ECT__IDs_count entries,
			// so this holds as long as both use the same constant.
			bCoherent = (ECT__IDs_count == ts.length);
			if (!bCoherent)
			{
				Log.e(LOGTAG, "Eclusion criteria table : internal incoherency found.");
			}		
		}
				
		if (bCoherent)
		{			
			for (i = 0 ; i < t.length ; i++)			
			{
				bCoherent = (ECT__IDs_count == t[i].length);
				if (!bCoherent)
				{
					Log.e(LOGTAG, "Eclusion criteria table : internal incoherency found.");
					break;
				}
			}
		}
		
		if (bCoherent)
		{
			for (i = 0 ; i < t.length ; i++)			
			{
				// Assume a match and clear it at the first differing field; breaking out at the
				// first matching row keeps bMatch true for the return.
				bMatch = true;
				for (j = 0 ; j < ECT__IDs_count ; j++)
				{
					if ((t[i][j].equals(ECT_WildCard)) || (t[i][j].equals(ts[j]))) // note : if the '*' wildcard is set as the value of a field of the table entry, then we want the filtering on such a field to be always a match for this field
					{
						continue;
					}
					else
					{
						bMatch = false;
						break;
						
					}
				}
				
				if (bMatch)
				{					
					break;
				}
			}
		}
		
		// A malformed table counts as no exclusion rather than as a match.
		return (bCoherent ? bMatch : false);
	}


	/* Exclusion Criteria Table Tuples */
	private static final int ECT__ID_Manufacturer = 0;
	/**
	 * Column positions inside a table row and inside the device tuple; the count must equal the
	 * number of columns in every row.
	 */
	private static final int ECT__ID_Model = 1;
	private static final int ECT__ID_APIVersion = 2;
	
	private static final int ECT__IDs_count = 3;	
	/**
	 * A field holding this value matches anything in its column.
	 */
	private static final String ECT_WildCard = "*";
	

	
	/**
	 * Recomputes all three scheme exclusions from scratch: it clears each flag, matches the device
	 * against each table, and sets and logs only the flags whose table matched. The GLES2_5650D
	 * table is empty, so that flag always ends false here.
	 */
	private static void CheckIfDeviceIsExcludedFromParticularEGLContext()
	{
		
		SetGLES2_5650DSupportWithExcludedAPrioriAs(false);
		SetGLES2_8880DSupportWithExcludedAPrioriAs(false);
		SetGLES2_8888DSupportWithExcludedAPrioriAs(false);
		
		boolean bExcluded__GLES2_5650D = CheckIfDeviceIsExcludedFrom__generic(ECT_EGLContext__GLES2_5650D);
		boolean bExcluded__GLES2_8880D = CheckIfDeviceIsExcludedFrom__generic(ECT_EGLContext__GLES2_8880D);
		boolean bExcluded__GLES2_8888D = CheckIfDeviceIsExcludedFrom__generic(ECT_EGLContext__GLES2_8888D);
		
		if (bExcluded__GLES2_5650D)
		{
			Log.i(LOGTAG, "Exclusion from GLES2_5650D support : this device is not compatible, this EGL Context scheme will be excluded for this device (by default).");
			SetGLES2_5650DSupportWithExcludedAPrioriAs(true);
		}
		
		if (bExcluded__GLES2_8880D)
		{
			Log.i(LOGTAG, "Exclusion from GLES2_8880D support : this device is not compatible, this EGL Context scheme will be excluded for this device (by default).");
			SetGLES2_8880DSupportWithExcludedAPrioriAs(true);
		}
		
		if (bExcluded__GLES2_8888D)
		{
			Log.i(LOGTAG, "Exclusion from GLES2_8888D support : this device is not compatible, this EGL Context scheme will be excluded for this device (by default).");
			SetGLES2_8888DSupportWithExcludedAPrioriAs(true);
		}
	}
	
	
	
	/**
	 * Returns the requested FSAA level unchanged, or 0 when the device is excluded a priori; a
	 * request of 4 on an excluded device returns 0. It does not clamp the request to the probed
	 * maximum.
	 */
	public static int evaluateFSAAExclusionFor(int iRequested_FSAA)
	{
		int iRet_FSAA;
		
		iRet_FSAA = iRequested_FSAA;
		
		if (tiHwSwInfo.getFSAAIsExcludedAPriori())
		{
			iRet_FSAA = 0;
		}
		
		return iRet_FSAA;
	}
	
	
	/**
	 * Maps a requested context scheme to the nearest one that is not excluded, stepping down from
	 * GLES2_8888D to GLES2_8880D to GLES2_5650D to "default". Each test sees the result of the
	 * previous one, so one call can fall several steps: with 8888D and 8880D both excluded,
	 * "GLES2_8888D" becomes "GLES2_5650D", and becomes "default" if 5650D is excluded too. Any
	 * other string, including "default", is returned unchanged, and the comparisons are
	 * case-sensitive.
	 */
	public static String evaluateEGLContextExclusionFor(String sRequested_ContextScheme)
	{
		String sRet_ContextScheme;

		sRet_ContextScheme = sRequested_ContextScheme;
		
		if (sRet_ContextScheme.equals("GLES2_8888D") && tiHwSwInfo.getGLES2_8888DIsExcludedAPriori())
		{
			sRet_ContextScheme = "GLES2_8880D"; 
		}
		if (sRet_ContextScheme.equals("GLES2_8880D") && tiHwSwInfo.getGLES2_8880DIsExcludedAPriori()) /* the condition is stated using a non-'else if ...', so that this 'if ...' also catches the unexcluded 'GLES2_8880D which immediately follows the 'if' above */
		{
			sRet_ContextScheme = "GLES2_5650D";
		}
		if (sRet_ContextScheme.equals("GLES2_5650D") && tiHwSwInfo.getGLES2_5650DIsExcludedAPriori()) /* the condition is stated using a non-'else if ...', so that this 'if ...' also catches the unexcluded 'GLES2_5650D which immediately follows the 'if' above */
		{
			sRet_ContextScheme = "default";
		}
                
		return sRet_ContextScheme;
	}
	
	
	/**
	 * Only ever sets the flag to true; Initialize clears it beforehand, so a non-matching device
	 * keeps false.
	 */
	private static void CheckIfDeviceIsExcludedFromFSAAActivation()
	{
		if (CheckIfDeviceIsExcludedFrom__generic(ECT_FSAA))
		{
			Log.i(LOGTAG, "Exclusion from FSAA support : this device is not compatible, FSAA support will be excluded for this device (by default).");
			SetFSAAIsExcludedAPriori(true);			
		}
	}
	
	
	/**
	 * Builds the device tuple from the evaluated manufacturer string, model and API version
	 * string, then delegates to CheckIfDeviceIsMatchingECTLine. Those values must already be
	 * evaluated; otherwise the defaults "Unknown", "Unknown" and "18" are compared.
	 */
	private static boolean CheckIfDeviceIsExcludedFrom__generic(String[][] ect)
	{
		boolean bMatch = false;
		int j;
		
		
		String sExcludeditemTuple[] = new String[ECT__IDs_count];
		
		// Every slot is overwritten just below, so the "*" prefill only matters for a column added
		// without an assignment here.
		for (j = 0 ; j < sExcludeditemTuple.length ; j++)
		{
			sExcludeditemTuple[j] = ECT_WildCard;
		}
		
		sExcludeditemTuple[ECT__ID_Manufacturer] = 											tiHwSwInfo.getEvaluatedValue_Manufacturer_String();
		sExcludeditemTuple[ECT__ID_Model] = 													tiHwSwInfo.getEvaluatedValue_Model_String();
		sExcludeditemTuple[ECT__ID_APIVersion] = 												tiHwSwInfo.getEvaluatedValue_APIVersion_String();
		
		bMatch = CheckIfDeviceIsMatchingECTLine(sExcludeditemTuple, ect);
			
		return bMatch;
	}
	
	
	
	/**
	 * Declaration order sets the order in which both files are read and parsed.
	 */
	private enum e_CPUs_indices {CPUs_PRESENT, CPUs_POSSIBLE};
	
	/**
	 * Reads the first line of the sysfs files listing present and possible CPUs and keeps the
	 * largest count parsed from either, never less than 1. A "min-max" range counts 1 + max - min,
	 * so "0-3" gives 4; a lone number is taken as the count itself, so "0" gives 0 and the floor
	 * of 1 applies. With present "0-3" and possible "0-7" the result is 8. A list such as "0-1,3"
	 * splits into "0" and "1,3", fails to parse and is skipped.
	 */
	private static void CheckNumberOfProcessorCores()
	{
		_iNumberOfProcessorCores = 1;
		
		/* Note that formatting of such a file varies depending on the device. */
		// 	/sys/devices/system/cpu/present and /sys/devices/system/cpu/possible
		
		Map<e_CPUs_indices, String> filePaths = new HashMap<e_CPUs_indices, String>();                

        filePaths.put(e_CPUs_indices.CPUs_PRESENT, "/sys/devices/system/cpu/present");
        filePaths.put(e_CPUs_indices.CPUs_POSSIBLE, "/sys/devices/system/cpu/possible");

        //Phase 1: Get the contents of the files
        Map<e_CPUs_indices, String> fileContents = new HashMap<e_CPUs_indices, String>();
        for (e_CPUs_indices fileIndex : e_CPUs_indices.values())
        {
            String path = filePaths.get(fileIndex);

            String result = "";
            
            Log.i(LOGTAG, "CheckNumberOfProcessorCores : Checking  " + path);
            
            // A failure to open or read leaves result empty, which Phase 2 then fails to parse and
            // skips; an empty file makes readLine return null, which also ends in the Phase 2
            // catch.
            try
            {
                FileInputStream fstream = new FileInputStream(path);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));

                result = br.readLine();

                in.close();
            }
            catch (Exception e)
            {
                Log.i(LOGTAG, "CheckNumberOfProcessorCores : Exception when checking " + path + " : " + e.getMessage());
                
            }
            finally
            {
                // Stored in finally so that every index has an entry, even after an exception.
                fileContents.put(fileIndex, result);
                Log.i(LOGTAG, "CheckNumberOfProcessorCores : Content : " + fileContents.get(fileIndex));
            }
        }

        //Phase 2: Parse the file contents, either a "min-max" range or a single count

        for (e_CPUs_indices fileIndex : e_CPUs_indices.values())
        {                   
            // Both parse forms can throw on unexpected content; the catch keeps the current
            // maximum.
            String content = fileContents.get(fileIndex);            
            try
            {
            	int iCoresCount = 0;
            		
            	if (content.contains("-"))
                {
                    String[] split = content.split("-");
                    int min = Integer.valueOf(split[0]);
                    int max = Integer.valueOf(split[1]);
                    iCoresCount = 1 + max - min;
                }                
                else
                {
                	iCoresCount = Integer.valueOf(content);
                }
            	
            	// Taking the maximum lets the larger of the present and possible counts win.
            	_iNumberOfProcessorCores = Math.max(_iNumberOfProcessorCores, iCoresCount);
            }
            catch (Exception e)
            {
                Log.i(LOGTAG, "CheckNumberOfProcessorCores : Exception when decoding (" + content + ") : " + e.getMessage());
            }            
        }
        Log.i(LOGTAG, "CheckNumberOfProcessorCores : Retained count : " + _iNumberOfProcessorCores);               		
	}
	
	
	/**
	 * Flattens the evaluated values and the raw Build fields into string keys and values, so it
	 * must run after every detector in Initialize. Reading sourceDir can throw; see
	 * getRawInfo_ApplicationInfo_sourceDir.
	 */
	private static void CreateSystemInfoMap() 
	{
		_mapSystemInfo = new HashMap<String, String>();

		_mapSystemInfo.put("system-name", "android");
		_mapSystemInfo.put("android-api-version", getEvaluatedValue_APIVersion_String());
		_mapSystemInfo.put("device-manufacturer", getEvaluatedValue_Manufacturer_String());
		_mapSystemInfo.put("device-model", getEvaluatedValue_Model_String());
		_mapSystemInfo.put("number-of-processor-cores", String.valueOf(getNumberOfProcessorCores()));
		_mapSystemInfo.put("number-of-cameras", String.valueOf(getNumberOfCameras())); 
		_mapSystemInfo.put("has-front-camera", getHasFrontCamera_String());
		_mapSystemInfo.put("has-back-camera", getHasBackCamera_String());
		_mapSystemInfo.put("fsaa-is-supported", getFSAAIsSupported_String());
		_mapSystemInfo.put("fsaa-max-value-allowed", getFSAAMax_String());		
		_mapSystemInfo.put("a-priori-exclusion-on-fsaa-support", getFSAAIsExcludedAPriori_String());
		_mapSystemInfo.put("a-priori-exclusion-on-egl-schemes", getEGLSchemeExcludedAPriori_String());
		// Lists each excluded scheme followed by ";", such as "GLES2_8880D;GLES2_8888D;", or
		// "none" when no scheme is excluded.
		_mapSystemInfo.put("a-priori-excluded-egl-schemes",
				getEGLSchemeExcludedAPriori() ? 
						(getGLES2_5650DIsExcludedAPriori() ? "GLES2_5650D;" : "") +		
						(getGLES2_8880DIsExcludedAPriori() ? "GLES2_8880D;" : "") + 
						(getGLES2_8888DIsExcludedAPriori() ? "GLES2_8888D;" : "") /* ... to be extended if needed */
						: "none");  
		_mapSystemInfo.put("android.os.Build.BOARD", getRawInfo_android_os_Build_BOARD());
		_mapSystemInfo.put("android.os.Build.BRAND", getRawInfo_android_os_Build_BRAND());
		_mapSystemInfo.put("android.os.Build.CPU_ABI", getRawInfo_android_os_Build_CPU_ABI());
		_mapSystemInfo.put("android.os.Build.DEVICE", getRawInfo_android_os_Build_DEVICE());
		_mapSystemInfo.put("android.os.Build.DISPLAY", getRawInfo_android_os_Build_DISPLAY());
		_mapSystemInfo.put("android.os.Build.FINGERPRINT", getRawInfo_android_os_Build_FINGERPRINT());
		_mapSystemInfo.put("android.os.Build.HOST", getRawInfo_android_os_Build_HOST());
		_mapSystemInfo.put("android.os.Build.ID", getRawInfo_android_os_Build_ID());
		_mapSystemInfo.put("android.os.Build.MANUFACTURER", getRawInfo_android_os_Build_MANUFACTURER());
		_mapSystemInfo.put("android.os.Build.MODEL", getRawInfo_android_os_Build_MODEL());
		_mapSystemInfo.put("android.os.Build.PRODUCT", getRawInfo_android_os_Build_PRODUCT());
		_mapSystemInfo.put("android.os.Build.TAGS", getRawInfo_android_os_Build_TAGS());
		_mapSystemInfo.put("android.os.Build.TYPE", getRawInfo_android_os_Build_TYPE());
		_mapSystemInfo.put("android.os.Build.USER", getRawInfo_android_os_Build_USER());		
		_mapSystemInfo.put("ApplicationInfo.sourceDir", getRawInfo_ApplicationInfo_sourceDir());		
	}
	

	// To retrieve _mapSystemInfo information, use :
	// tiHwSwInfo.getSystemInfoMap().get("value_name")
	// 
	// Note that as calculated above, entries of the map are the following, and could be extended/changed as needed :
	// key="system-name", value="android"
	// key="android-api-version", value="6"
	// key="device-manufacturer", value="ViewSonic"
	// key="device-model", value="gTablet"
	// key="number-of-processor-cores", value="1"
	// key="number-of-cameras", value="0"
	// key="has-front-camera", value="false"
	// key="has-back-camera", value="false"
	// key="fsaa-is-supported", value="false"
	// key="fsaa-max-value-allowed", value="0"
	// key="a-priori-exclusion-on-fsaa-support", value="false"
	// key="a-priori-exclusion-on-egl-schemes", value="false"
	// key="a-priori-excluded-egl-schemes", value="none"
	// key="android.os.Build.BOARD", value="mango27"
	// key="android.os.Build.BRAND", value="viewsonic"
	// key="android.os.Build.CPU_ABI", value="armeabi"
	// key="android.os.Build.DEVICE", value="gTablet"
	// key="android.os.Build.DISPLAY", value="vivow10.D2714-575.121910"
	// key="android.os.Build.FINGERPRINT", value="viewsonic/gTablet/gTablet:2.1-update1/ESD11/20091219.142351:user/test-keys"
	// key="android.os.Build.HOST", value="<build_host>"
	// key="android.os.Build.ID", value="ESD11"
	// key="android.os.Build.MANUFACTURER", value="ViewSonic"
	// key="android.os.Build.MODEL", value="gTablet"
	// key="android.os.Build.PRODUCT", value="gTablet"
	// key="android.os.Build.TAGS", value="test-keys"
	// key="android.os.Build.TYPE", value="user"
	// key="android.os.Build.USER", value="test"	
	// key="ApplicationInfo.sourceDir", value="/data/app/<application_id>.apk"
	
	
	
	
	public static void Initialize(Context ctx)
	{
		// The context is replaced on each call even though detection runs only once, so a later
		// call still changes what CheckExternalStorage and the sourceDir lookup use. Order
		// matters: manufacturer, model and API version are set before the layered-mode and
		// exclusion checks read them, the exclusion flags are cleared before the tables can set
		// them, and CreateSystemInfoMap runs last so it sees every result.
		_ctx = ctx;
		if (!_bIsInitialized)
		{			
			EvaluateManufacturer();			
			EvaluateModel();
			CheckAPIVersion();
			CheckLayeredModeSupport();
			CheckCamera();
			CheckNumberOfProcessorCores();
			SetFSAAIsExcludedAPriori(false);			
			SetGLES2_5650DSupportWithExcludedAPrioriAs(false);
			SetGLES2_8880DSupportWithExcludedAPrioriAs(false);
			SetGLES2_8888DSupportWithExcludedAPrioriAs(false);
			SetExclusionsAreUsed_FSAA(true);
			SetExclusionsAreUsed_EGLContext(true);
			CheckFSAA();
			CheckIfDeviceIsExcludedFromFSAAActivation();
			CheckIfDeviceIsExcludedFromParticularEGLContext();
			CreateSystemInfoMap();
			
			// Set after all detectors and before log_listing, which prints the listing only once
			// this is true; if any step throws, the flag stays false and a later call reruns the
			// whole detection.
			_bIsInitialized = true;
			
			log_listing();
		}		
	}
	
	
	
	
	/**
	 * True only when the evaluated manufacturer id equals iManufacturer and the model equals
	 * sModel exactly; before Initialize the id is 0 and the model "Unknown".
	 */
	public static boolean isActualDeviceOf(int iManufacturer, String sModel)
	{
		boolean bRet = false;
		
		bRet = getEvaluatedValue_Manufacturer() == iManufacturer;
		bRet = bRet && getEvaluatedValue_Model_String().equals(sModel);
		
		return bRet;
	}
	
	
	
	/**
	 * Logs the evaluated values, appending the raw Build value in parentheses when it differs from
	 * the evaluated one, so an unlisted manufacturer shows as "Unknown" followed by its raw name;
	 * it then dumps every map entry in HashMap order, which is unspecified.
	 */
	public static void log_listing()
	{
    	if (!_log_enabled) { return; }

		if (!tiHwSwInfo.getIsInitialized())
		{
			Log.i(LOGTAG, "HW / SW info not yet intialized. Thus, can't make listing.");
		}
		else
		{
			Log.i(LOGTAG, "Listing system information:");				
			Log.i(LOGTAG, "    Android API version             = " + tiHwSwInfo.getEvaluatedValue_APIVersion_String());
			Log.i(LOGTAG, "    Device Manufacturer             = " + tiHwSwInfo.getEvaluatedValue_Manufacturer_String() + (tiHwSwInfo.getEvaluatedValue_Manufacturer_String().equals(tiHwSwInfo.getRawInfo_android_os_Build_MANUFACTURER()) ? "" : ("(" + tiHwSwInfo.getRawInfo_android_os_Build_MANUFACTURER() + ")")));
			Log.i(LOGTAG, "    Device Model                    = " + tiHwSwInfo.getEvaluatedValue_Model_String() + (tiHwSwInfo.getEvaluatedValue_Model_String().equals(tiHwSwInfo.getRawInfo_android_os_Build_MODEL()) ? "" : ("(" + tiHwSwInfo.getRawInfo_android_os_Build_MODEL() + ")")));
			Log.i(LOGTAG, "    Number Of Processor Cores       = " + String.valueOf(tiHwSwInfo.getNumberOfProcessorCores()));
			Log.i(LOGTAG, "    Number Of Cameras               = " + String.valueOf(tiHwSwInfo.getNumberOfCameras()));
			Log.i(LOGTAG, "    Has Front Camera                = " + tiHwSwInfo.getHasFrontCamera_String());
			Log.i(LOGTAG, "    Has Back Camera                 = " + tiHwSwInfo.getHasBackCamera_String());
			Log.i(LOGTAG, "    FSAA is supported               = " + tiHwSwInfo.getFSAAIsSupported_String());
			Log.i(LOGTAG, "    FSAA max value                  = " + tiHwSwInfo.getFSAAMax_String());
			Log.i(LOGTAG, "    A priori exclusion on FSAA support = " + tiHwSwInfo.getFSAAIsExcludedAPriori_String());
			Log.i(LOGTAG, "    A priori exclusion on EGL schemes  = " + tiHwSwInfo.getEGLSchemeExcludedAPriori_String());
			Log.i(LOGTAG, "    A priori excluded EGL schemes are  = " + (tiHwSwInfo.getEGLSchemeExcludedAPriori() ? (
												(getGLES2_5650DIsExcludedAPriori() ? "GLES2_5650D;" : "") + 
												(getGLES2_8880DIsExcludedAPriori() ? "GLES2_8880D;" : "") + 
												(getGLES2_8888DIsExcludedAPriori() ? "GLES2_8888D;" : "")
													/* ... to be extended if needed */
							    ) : "none"));
			for(Map.Entry<String, String> e : getSystemInfoMap().entrySet())			
			{
				Log.i(LOGTAG, "    " + e.getKey() + "=" + e.getValue());			
			}			
			Log.i(LOGTAG, "Lising system information: done.");			
		}
	}
	
	/**
	 * Reads GL_RENDERER from the given GL10 and returns false when it contains "PixelFlinger",
	 * Android's software renderer, and true otherwise. glGetString reads from the current GL
	 * context, so this must be called on a thread that has one.
	 */
	public static boolean check_gpu(GL10 gl) {
		boolean app_can_work_well = true;
		
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		Log.e("INFO", "tiHwSwInfo : GL10 : extensions " + renderer);
		if(renderer.contains("PixelFlinger")) {
			Log.e("ERROR", "tiHwSwInfo: no GPU detected (GL_RENDERER is PixelFlinger), can not be render fast 3D, leaving.");
			app_can_work_well = false;
		}
		return app_can_work_well;
	}
}
