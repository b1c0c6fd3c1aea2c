/*
 * Checks that the Java build stamp is 3.26, the revision number, Release and the local
 * modification joined by dots, and that the example activity's component reports the native and
 * Java stamps on two lines, adding an INTERNAL INCOHERENCY banner only after the engine's _version
 * field is set by reflection to an older stamp.
 */
package ti.dfusionmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.example.ExampleActivity;

public class tiVersionTest extends TestSupport
{
    @Test
    public void theVersionJoinsTheStampsAndShowsTheBannerOnlyWhenNativeDiffers()
    {
        assertEquals("3.26." + tiVersion.getRevisionNumber() + ".Release." + tiVersion.getLocalModif(), tiVersion.getVersion());
        tiComponent component = Robolectric.buildActivity(ExampleActivity.class).setup().get().component;

        String version = component.getVersion();
        assertEquals("Native library version : 3.26.26162.Release.Regular\n"
                + "Java   library version : 3.26.26162.Release.Regular", version);

        ReflectionHelpers.setField(engine(), "_version", "3.25.26000.Release.Regular");
        version = component.getVersion();
        assertTrue(version.startsWith("Native library version : 3.25.26000.Release.Regular\n"));
        assertTrue(version.contains("INTERNAL INCOHERENCY"));
        // The banner comes after both stamps, so the text no longer ends with the Java stamp's
        // final Regular.
        assertFalse(version.endsWith("Regular"));
    }
}
