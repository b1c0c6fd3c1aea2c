/*
 * The constructor turns the scheme and FSAA into an EGL_NONE-terminated attribute array, built
 * once. chooseConfig passes that array unchanged to eglChooseConfig each time GLSurfaceView asks,
 * and returns the first config EGL offers. When nothing matches, it throws an exception naming the
 * scheme instead of returning a config.
 */
package ti.dfusionmobile.render;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the surface's EGL config from the scheme and the FSAA that initialize retained:
 * GLES2_8888D, GLES2_8880D and GLES2_5650D ask for an ES2-renderable config of those colour sizes,
 * any other scheme for a plain one; every config has depth, and an fsaa above 0 asks for that
 * many samples.
 */
public class tiEGLContext implements GLSurfaceView.EGLConfigChooser
{
    public tiEGLContext(Context ctx, String eglContextScheme, int fsaa)
    {
        _scheme = eglContextScheme;

        List<Integer> attribs = new ArrayList<Integer>();
        // The scheme's index in GLES2_SCHEMES picks its row of GLES2_SCHEMES_RGBA. For example,
        // "GLES2_8880D" is index 1, giving red 8, green 8, blue 8 and alpha 0. An unknown or null
        // scheme gives -1 and adds neither colour sizes nor the ES2 renderable type.
        int scheme = Arrays.asList(GLES2_SCHEMES).indexOf(eglContextScheme);
        if (scheme >= 0)
        {
            int[] rgba = GLES2_SCHEMES_RGBA[scheme];
            attribs.addAll(Arrays.asList(EGL10.EGL_RED_SIZE, rgba[0], EGL10.EGL_GREEN_SIZE, rgba[1],
                    EGL10.EGL_BLUE_SIZE, rgba[2], EGL10.EGL_ALPHA_SIZE, rgba[3],
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT));
        }
        attribs.addAll(Arrays.asList(EGL10.EGL_DEPTH_SIZE, DEPTH_SIZE));
        // An fsaa of 0 or below adds no sampling attributes; fsaa 4 adds sample buffers 1 and
        // samples 4.
        if (fsaa > 0)
        {
            attribs.addAll(Arrays.asList(EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, fsaa));
        }
        // EGL attribute lists end with EGL_NONE; eglChooseConfig reads up to it.
        attribs.add(EGL10.EGL_NONE);

        // Unboxed into an int array because eglChooseConfig takes int[].
        _attribs = new int[attribs.size()];
        for (int i = 0; i < _attribs.length; i++)
        {
            _attribs[i] = attribs.get(i);
        }
    }

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        int[] configCount = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for at most one config. A false return and zero matches both throw, so the caller
        // never receives a null config.
        if (!egl.eglChooseConfig(display, _attribs, configs, 1, configCount) || configCount[0] < 1)
        {
            throw new IllegalArgumentException("No EGL config matches the scheme " + _scheme);
        }
        return configs[0];
    }

    private static final String[] GLES2_SCHEMES = { "GLES2_8888D", "GLES2_8880D", "GLES2_5650D" };
    private static final int[][] GLES2_SCHEMES_RGBA = { { 8, 8, 8, 8 }, { 8, 8, 8, 0 }, { 5, 6, 5, 0 } };
    /**
     * A 16-bit depth buffer is requested with every scheme, known or not.
     */
    private static final int DEPTH_SIZE = 16;

    private final String _scheme;
    private final int[] _attribs;
}
