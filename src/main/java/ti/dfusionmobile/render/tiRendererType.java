/*
 * Maps a renderer-type string to a GLES client version, which tiSurfaceView reads.
 */
package ti.dfusionmobile.render;

import ti.dfusionmobile.tiComponent;

/**
 * TI_RENDERER_GLES2 asks for an OpenGL ES 2 context; any other string gives ES 1, the default.
 */
public class tiRendererType
{
    public tiRendererType(String rendererType)
    {
        // Calling equals on the constant makes a null rendererType give 1 instead of throwing.
        _clientVersion = tiComponent.TI_RENDERER_GLES2.equals(rendererType) ? 2 : 1;
    }

    public int getClientVersion()
    {
        return _clientVersion;
    }

    private final int _clientVersion;
}
