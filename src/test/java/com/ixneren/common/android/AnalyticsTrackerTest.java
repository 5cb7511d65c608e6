/*
 * Checks that calls on the tracker installed in AnalyticsFactory come out as the expected event
 * names, parameter maps and session value. It also checks that switching analytics off in the
 * service registry keeps the session and dialog events out.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.b.a.f;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
  Context context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // The app's tracker, as the app's start installs it.
    AnalyticsFactory.setAnalytics(new com.ixneren.vc.android.common.AnalyticsTracker());
    // These fields are static and filled by each test, so they are emptied first.
    f.events.clear();
    f.eventParams.clear();
    f.session = null;
  }

  @After
  public void restoreRegistry() {
    // The registry is static, so a test's replacement registry is swapped back before the next
    // test.
    RegistryHolder.setRegistry(new ServiceRegistry());
  }

  @Test
  public void eventsReachTheTrackerThroughTheFactory() {
    AnalyticsFactory.getAnalytics().startSession(context);
    // Starting a session stores the registry's app id, and ending it clears that value.
    assertEquals(RegistryHolder.getRegistry().getAppId(), f.session);
    AnalyticsFactory.getAnalytics().trackEventWithParams("offerWall", "birthday", "Shown");
    AnalyticsFactory.getAnalytics().trackEventWithParams("offerDialogShown");
    com.ixneren.vc.android.common.AnalyticsTracker.getInstance().trackInstalled("birthday");
    AnalyticsFactory.getAnalytics().trackRateDialogShown();
    AnalyticsFactory.getAnalytics().endSession(context);
    assertNull(f.session);

    assertEquals(Arrays.asList("offerWall", "offerDialogShown", "TemplateInstalled", "RateDialogShown"), f.events);
    // A name with a key and value gives a one-entry map, and a bare name gives an empty map.
    // trackInstalled records TemplateInstalled with the template under value.
    assertEquals(Collections.singletonMap("birthday", "Shown"), f.eventParams.get(0));
    assertTrue(f.eventParams.get(1).isEmpty());
    assertEquals(Collections.singletonMap("value", "birthday"), f.eventParams.get(2));
  }

  @Test
  public void switchedOffSessionsAndDialogEventsStayOut() {
    RegistryHolder.setRegistry(new ServiceRegistry() {
      public boolean isAnalyticsEnabled() {
        return false;
      }
    });
    AnalyticsFactory.getAnalytics().startSession(context);
    AnalyticsFactory.getAnalytics().trackUpdateDialogShown();
    assertNull(f.session);
    assertTrue(f.events.isEmpty());
  }
}
