/*
 * STAND-IN for the device's EGL driver, on the test class path only, in place of android-all's own
 * class, whose methods are natives of the platform. It behaves as one GPU: eglChooseConfig finds one
 * config when the attribute list asks for at most MAX_SAMPLES samples and none above, a config
 * answers eglGetConfigAttrib with the values that were asked for it, and everything else succeeds
 * plainly.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10
{
    public static final int MAX_SAMPLES = 4;

    /* A config that remembers the attribute list that found it. */
    static class Config extends EGLConfig
    {
        Config(int[] attribList)
        {
            this.attribList = attribList.clone();
        }

        final int[] attribList;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig)
    {
        int found = 1;
        for (int i = 0; i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2)
        {
            if (attribList[i] == EGL_SAMPLES && attribList[i + 1] > MAX_SAMPLES)
            {
                found = 0;
            }
        }
        if (null != configs && configSize > 0 && found > 0)
        {
            configs[0] = new Config(attribList);
        }
        numConfig[0] = found;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
    {
        int[] attribList = ((Config) config).attribList;
        for (int i = 0; i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2)
        {
            if (attribList[i] == attribute)
            {
                value[0] = attribList[i + 1];
                return true;
            }
        }
        // An attribute that was not in the asked list reads as 0 here, whereas EGL gives the
        // chosen config's real value.
        value[0] = 0;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig)
    {
        return eglChooseConfig(display, new int[] { EGL_NONE }, configs, configSize, numConfig);
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return new EGLDisplayImpl(1); }
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) { return true; }
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) { return new EGLContextImpl(1); }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) { return new EGLSurfaceImpl(1); }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) { return new EGLSurfaceImpl(1); }
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) { return new EGLSurfaceImpl(1); }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    /**
     * This always returns EGL_NO_CONTEXT, even after eglMakeCurrent, unlike EGL, which returns the
     * context made current on the calling thread.
     */
    public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
    public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
    /**
     * This returns true without writing value, unlike EGL, which fills value[0]; eglQuerySurface
     * below does the same.
     */
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
    /**
     * This gives an empty string for every name, whereas EGL returns its vendor, version or
     * extension strings.
     */
    public String eglQueryString(EGLDisplay display, int name) { return ""; }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglTerminate(EGLDisplay display) { return true; }
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
