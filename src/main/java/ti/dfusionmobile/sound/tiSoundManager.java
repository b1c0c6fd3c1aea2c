/*
 * The engine receives this object through register and calls loadSound and playSound on it. Each
 * instance owns one SoundPool, created with the object, that plays at most MAX_STREAMS sounds at
 * once on the music stream until release. The static flag is read on every loadSound, so changing
 * it switches the loading method for all instances from then on.
 */
package ti.dfusionmobile.sound;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import ti.dfusionmobile.tiInterface;

/**
 * Loads and plays the engine's sounds through a SoundPool, by path or, once
 * _bIsWantedUsingFileDescriptors is set, through a file descriptor.
 */
public class tiSoundManager
{
    /**
     * Set by tiComponent.postRequest; read by every sound manager in the process.
     */
    public static boolean _bIsWantedUsingFileDescriptors = false;

    public void register()
    {
        // Hands this instance to tiInterface together with its class path in slash form.
        tiInterface.getInstance().SDK_instanceRegisterSoundManager(this, "ti/dfusionmobile/sound/tiSoundManager");
    }

    /**
     * Returns the sound's id, or 0 when the file can't be opened.
     */
    public int loadSound(String path)
    {
        // By path, the SoundPool opens the file itself; priority 1.
        if (!_bIsWantedUsingFileDescriptors)
        {
            return _soundPool.load(path, 1);
        }
        try
        {
            FileInputStream stream = new FileInputStream(path);
            try
            {
                // The descriptor covers the whole file: offset 0 and the file's length, so a
                // 20000-byte file loads bytes 0 to 19999. The stream is closed in finally whatever
                // load returns.
                return _soundPool.load(stream.getFD(), 0, new File(path).length(), 1);
            }
            finally
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            Log.e(LOGTAG, "loadSound : cannot open " + path + " : " + e.getMessage());
            // Only the descriptor branch can reach this; loading by path never does.
            return 0;
        }
    }

    /**
     * Returns the stream id, 0 when the sound could not be played.
     */
    public int playSound(int soundID)
    {
        // Left and right volume 1.0, priority 1, loop 0 (play once) and rate 1.0.
        return _soundPool.play(soundID, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void release()
    {
        _soundPool.release();
    }

    private static final int MAX_STREAMS = 8;
    private static final String LOGTAG = tiSoundManager.class.getName();
    private final SoundPool _soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
}
