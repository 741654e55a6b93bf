package com.GALVONEX.CyberSecurityAssistant;

import com.GALVONEX.CyberSecurityAssistant.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command, not a test: starts the backend replacement, launches MainActivity,
 * lets the splash move on and prints the screen it reaches (-DguideSeen=true skips the tutorial).
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        if (Boolean.getBoolean("guideSeen")) guideSeen();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        System.out.println("backend: " + backend.url());
        waitFor(() -> destination() != R.id.logoFragment && screen() != null && screen().getView() != null);
        settle();
        System.out.println("screen: " + activity.getResources().getResourceEntryName(destination()));
        System.out.println("texts: " + texts(screen().requireView()));
    }
}
