/*
 * Drives MainActivity under Robolectric for a customer and a partner sign-in. It checks the
 * upgrade prompt, the stored location, which bottom tabs are visible and the fragment each tab
 * shows, and the two-press back exit. The helper `shown` finds the fragment on screen. Sign-in,
 * waiting and text gathering come from AppTest, and signIn must run before the activity is built.
 */
package com.draletro.laibiproject;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.draletro.laibiproject.fragment.ChongZhiFragment;
import com.draletro.laibiproject.fragment.IndexFragment;
import com.draletro.laibiproject.fragment.MineFragment;
import com.draletro.laibiproject.fragment.SeconedFragment;
import com.draletro.laibiproject.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppTest {
    /**
     * Returns the first fragment that is menu-visible and whose view is attached to a parent; with
     * none it returns null, so an instanceof check fails instead of throwing.
     */
    static Fragment shown(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.isMenuVisible() && f.getView() != null && f.getView().getParent() != null) return f;
        return null;
    }

    @Test
    public void customerMainShowsTabsLocatesChecksUpdateAndExitsOnSecondBack() {
        signIn(CUSTOMER);
        // The version property is set before the activity is built, so the upgrade dialog names
        // 9.0.0; clearing it in finally keeps later tests from seeing it even when the wait fails.
        System.setProperty("laibi.verNo", "9.0.0");
        MainActivity a;
        try {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> texts(d.getWindow().getDecorView()).contains("是否升级到9.0.0版本？")));
        } finally {
            System.clearProperty("laibi.verNo");
        }
        // Polls at most 50 times, 200 ms apart (about 10 s), until a latitude has been stored.
        for (int i = 0; i < 50 && PreferencesUtils.getString(a, "lat").isEmpty(); i++) settle(200);
        assertEquals("22.676233", PreferencesUtils.getString(a, "lat"));
        assertEquals("113.8071", PreferencesUtils.getString(a, "lng"));
        assertEquals("深圳市", PreferencesUtils.getString(a, "city"));
        assertTrue(shown(a) instanceof IndexFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rb_cz).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rb_hx).getVisibility());
        a.findViewById(R.id.rb_mine).performClick();
        settle(300);
        assertTrue(shown(a) instanceof MineFragment);
        a.findViewById(R.id.rb_cz).performClick();
        settle(300);
        assertTrue(shown(a) instanceof ChongZhiFragment);

        // Snapshot of the live threads, so the later check looks only at Timer- threads that this
        // back press started.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 2.5 s the exit window has lapsed and its timer thread must be gone; the next press
        // therefore again shows the toast instead of exiting.
        sleep(2500);
        assertTrue("the exit timer's thread ends", Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));
        ShadowToast.reset();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A second press inside the window finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void partnerMainShowsVerificationTabInsteadOfRecharge() {
        signIn(PARTNER);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        assertEquals(View.GONE, a.findViewById(R.id.rb_cz).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rb_hx).getVisibility());
        a.findViewById(R.id.rb_hx).performClick();
        settle(300);
        assertTrue(shown(a) instanceof SeconedFragment);
    }
}
