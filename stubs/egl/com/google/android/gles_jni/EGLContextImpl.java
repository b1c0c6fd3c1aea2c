/*
 * STAND-IN for the device's EGL driver, on the test class path only, in place of android-all's own
 * class, whose GL object needs the platform's natives. A context of the one stand-in GPU.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext
{
    public EGLContextImpl(long context)
    {
        mEGLContext = context;
    }

    @Override
    public GL getGL()
    {
        // This stub returns null, unlike Android, whose context returns a GL object for making GL
        // calls.
        return null;
    }

    long mEGLContext;
}
