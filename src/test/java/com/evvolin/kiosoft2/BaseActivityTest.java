/*
 * Checks BaseActivity's behaviour as shared by the app's screens: the navigation drawer, the
 * progress overlay switches, and the static CycleTimer bookkeeping. The cycle test resets the
 * static cycleList, parentList, statusMap and machineTimerMap itself, because they outlive any one
 * activity.
 */
package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evvolin.kiosoft2.models.RoomStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void drawerOpensTheScreenOfTheTappedItem() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(activity.getString(R.string.about), activity.mTitle.getText().toString());
        // Tapping the privacy item must start PrivacyActivity and finish the current screen.
        activity.mNavigationView.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressOverlayFollowsIsProgressCanOn() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With isProgressCanOn false, progressBarOn shows nothing, but progressBarOn1 shows the
        // overlay anyway.
        activity.isProgressCanOn = false;
        activity.progressBarOn();
        assertFalse(activity.progressBar.isShown());
        activity.progressBarOn1();
        assertTrue(activity.progressBar.isShown());
        activity.progressBarOff();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void cycleTimerCountsDownThenKeepsTheMachineAnHourThenDropsIt() {
        RoomStatus status = new RoomStatus();
        status.setUln("u1");
        status.setRoomId("r1");
        status.setLabelId("7");
        BaseActivity.cycleList = new ArrayList<>();
        BaseActivity.cycleList.add(status);
        BaseActivity.parentList = new ArrayList<>();
        BaseActivity.statusMap = new HashMap<>();
        BaseActivity.machineTimerMap.clear();
        // The timer is a 10-minute countdown with 1-minute ticks. It is stored under the key
        // uln,roomId,labelId, here "u1,r1,7".
        BaseActivity.CycleTimer timer = new BaseActivity.CycleTimer(10 * 60_000L, 60_000L, BaseActivity.statusMap, BaseActivity.parentList, status);
        BaseActivity.machineTimerMap.put("u1,r1,7", timer);
        timer.start();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // After 3 of the 10 minutes, 7 minutes remain, within a margin of one second.
        assertEquals(7 * 60_000L, status.getRemainingTime(), 1000);
        assertFalse(status.isInHour());

        // By minute 11 the countdown has ended. The machine then enters its hour and the map holds
        // a new timer in place of the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(8));
        assertTrue(status.isInHour());
        assertTrue(BaseActivity.cycleList.contains(status));
        assertTrue(BaseActivity.machineTimerMap.get("u1,r1,7") != timer);

        // After 61 more minutes, that hour has passed, and the machine has left the list and both
        // maps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertTrue(BaseActivity.cycleList.isEmpty());
        assertFalse(BaseActivity.machineTimerMap.containsKey("u1,r1,7"));
        assertFalse(BaseActivity.statusMap.containsKey("u1,r1,7"));
    }
}
