package com.tordatia.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host's part: starts the app, opening -Durl= if given, with -Dbrowser= installed if given. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        if (System.getProperty("browser") != null) AppTest.installBrowser(System.getProperty("browser"), true);
        LauncherActivity activity = AppTest.launch(System.getProperty("url"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + view.getData() + " in " + view.getPackage()
                + ", orientation " + activity.getRequestedOrientation());
        // The app's process outlives the launch on a phone: the report gets time to go out.
        Thread.sleep(1000);
    }
}
