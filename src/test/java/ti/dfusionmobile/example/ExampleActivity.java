/*
 * Hosts a tiComponent in an Activity. onCreate builds a FrameLayout, initializes the component on
 * it, shows it and loads the scenario. The lifecycle callbacks forward resume, pause and destroy
 * to the component; pause and destroy reach the component before the Activity's own handling runs.
 */
package ti.dfusionmobile.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import ti.dfusionmobile.tiComponent;

/**
 * The README's example: an Activity that shows a scenario over the camera.
 */
public class ExampleActivity extends Activity
{
    /**
     * The scenario loaded on create; tests look for this path in the licence message.
     */
    public static final String SCENARIO = "scenarios/example/example.dpd";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        frameLayout = new FrameLayout(this);
        component = new tiComponent(this);
        // initialize sets the layout's params, so the layout is shown afterwards.
        component.initialize(frameLayout);
        setContentView(frameLayout);
        component.loadScenario(SCENARIO);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        component.onResume();
    }

    @Override
    protected void onPause()
    {
        component.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        component.terminate();
        super.onDestroy();
    }

    public tiComponent component;
    public FrameLayout frameLayout;
}
