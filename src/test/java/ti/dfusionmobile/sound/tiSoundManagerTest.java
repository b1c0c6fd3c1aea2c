/*
 * Checks that tiSoundManager loads and plays sounds through the SoundPool it holds: by path by
 * default, and through a file descriptor after the component's request. The shadow below adds
 * descriptor loading to Robolectric's SoundPool so the two routes can be told apart. A path load
 * is recorded by its path, and a descriptor load only by the id it returns.
 */
package ti.dfusionmobile.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.TestSupport;
import ti.dfusionmobile.example.ExampleActivity;
import ti.dfusionmobile.tiComponent;

@Config(shadows = tiSoundManagerTest.ShadowSoundPoolWithDescriptors.class)
public class tiSoundManagerTest extends TestSupport
{
    /** Robolectric's SoundPool, which also loads from a file descriptor: the sound's id is its length. */
    @Implements(SoundPool.class)
    public static class ShadowSoundPoolWithDescriptors extends ShadowSoundPool
    {
        /**
         * The id is the file's length when the descriptor is valid and the offset is 0, and
         * otherwise 0. A 7-byte file therefore gives id 7, which shows the manager passed offset 0
         * and the whole length.
         */
        @Implementation
        protected int load(FileDescriptor fd, long offset, long length, int priority)
        {
            return fd.valid() && offset == 0 ? (int) length : 0;
        }
    }

    private ExampleActivity example;
    private tiSoundManager soundManager;
    private ShadowSoundPool soundPool;

    @Before
    public void startTheExample()
    {
        example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        soundManager = (tiSoundManager) engine().getSoundManager();
        // The manager's private SoundPool is read by reflection, and its shadow is extracted to
        // see what was played.
        soundPool = Shadow.extract(ReflectionHelpers.getField(soundManager, "_soundPool"));
    }

    private String soundFile(int length) throws Exception
    {
        File file = new File(example.getFilesDir(), "sound" + length + ".ogg");
        FileOutputStream out = new FileOutputStream(file);
        // The file holds length zero bytes; only its size matters to the descriptor shadow.
        out.write(new byte[length]);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void theEngineLoadsAndPlaysASoundByPath() throws Exception
    {
        String path = soundFile(4);
        soundManager.playSound(soundManager.loadSound(path));
        assertTrue(soundPool.wasPathPlayed(path));
    }

    @Test
    public void afterTheRequestASoundIsLoadedThroughAFileDescriptor() throws Exception
    {
        // The request switches the manager to descriptor loading and takes no parameters.
        example.component.postRequest(tiComponent.REQ__SET_SOUNDMANAGER_USES_FILEDESCRIPTORS, null);
        String path = soundFile(7);

        int soundID = soundManager.loadSound(path);
        assertEquals(7, soundID);
        soundManager.playSound(soundID);
        // A descriptor load records no path, so the play can only be found by sound id in the
        // shadow's private list.
        assertFalse(soundPool.wasPathPlayed(path));
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(soundPool, "playedSounds");
        assertEquals(7, played.get(0).soundId);

        // A missing file gives 0 instead of an id.
        assertEquals(0, soundManager.loadSound(path + ".missing"));
    }
}
