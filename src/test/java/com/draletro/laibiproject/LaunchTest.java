/*
 * Robolectric tests of the launch path. They cover the start activity's permission request, its
 * agreement dialog shown on the first launch only, and its delayed jump to the advert screen. They
 * also check the advert screen's countdown, its skip button, and the stored advert index that
 * picks which cached advert is shown. The preference keys first_come, LBAdIndex and LBAdData hold
 * the state the launches share.
 */
package com.draletro.laibiproject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.laibiproject.activity.ADFlash_A;
import com.draletro.laibiproject.activity.LoginActivity;
import com.draletro.laibiproject.activity.QiDongActivity;
import com.draletro.laibiproject.model.GetAdvertModel;
import com.draletro.laibiproject.utils.PreferencesUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {
    @Test
    public void firstLaunchAsksAgreementThenShowsAdvert() {
        // Permissions are granted first so the launch goes straight to its delay and does not
        // start the permission prompt.
        grantPermissions();
        QiDongActivity activity = Robolectric.buildActivity(QiDongActivity.class).setup().get();
        // The start screen waits before going on, and settling 2500 ms lets that delay run out.
        settle(2500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("用户协议与隐私政策"));
        // No screen may start until the dialog is agreed to.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        dialog.findViewById(R.id.tv_agree_da).performClick();
        assertEquals(1, PreferencesUtils.getInt(activity, "first_come"));
        next(activity, ADFlash_A.class);
    }

    @Test
    public void withoutPermissionsAsksThemAndGoesOnWhenDenied() {
        QiDongActivity activity = Robolectric.buildActivity(QiDongActivity.class).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Every permission asked for is answered as denied, and the launch still has to reach the
        // agreement dialog.
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length > 0);
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, asked, denied);
        settle(2500);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户协议与隐私政策"));
    }

    @Test
    public void laterLaunchSkipsAgreementAndShowsServedAdvert() {
        grantPermissions();
        // A first_come of 1 marks the agreement as done, so no dialog may appear.
        PreferencesUtils.putInt(app(), "first_come", 1);
        PreferencesUtils.putInt(app(), "LBAdIndex", 1);
        QiDongActivity activity = Robolectric.buildActivity(QiDongActivity.class).setup().get();
        settle(2500);
        assertNull(ShadowDialog.getLatestDialog());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADFlash_A.class.getName(), intent.getComponent().getClassName());
        assertEquals("files/advert1.png", intent.getStringExtra("Splash_Img"));
        // The served advert is also cached under LBAdData for launches that get no served list.
        assertEquals("files/advert1.png", PreferencesUtils.getList2(activity, "LBAdData").get(0).guideImg);
        assertEquals("an index past the one served advert wraps", 0, PreferencesUtils.getInt(activity, "LBAdIndex"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchWithoutServedAdvertShowsCachedOneByIndex() {
        grantPermissions();
        PreferencesUtils.putInt(app(), "first_come", 1);
        QiDongActivity activity = Robolectric.buildActivity(QiDongActivity.class).setup().get();
        // The served data must arrive first, so the cache and the data written below are not
        // overwritten by a late answer.
        waitFor(() -> activity.getDataBean() != null);
        GetAdvertModel.DataBean first = new GetAdvertModel.DataBean(), second = new GetAdvertModel.DataBean();
        first.guideId = "1";
        first.guideImg = "files/advert1.png";
        second.guideId = "2";
        second.guideImg = "files/advert2.png";
        PreferencesUtils.putList2(app(), "LBAdData", java.util.Arrays.asList(first, second));
        // With no served data, jump reads the cached list. Index 1 picks the second advert, and
        // index 2, one past the end of a two-item list, wraps to the first and stores 0.
        activity.setDataBean(null);
        PreferencesUtils.putInt(app(), "LBAdIndex", 1);
        activity.jump();
        assertEquals("files/advert2.png", shadowOf(activity).getNextStartedActivity().getStringExtra("Splash_Img"));
        PreferencesUtils.putInt(app(), "LBAdIndex", 2);
        activity.jump();
        assertEquals("files/advert1.png", shadowOf(activity).getNextStartedActivity().getStringExtra("Splash_Img"));
        assertEquals(0, PreferencesUtils.getInt(app(), "LBAdIndex"));

        GetAdvertModel none = new GetAdvertModel();
        none.data = new java.util.ArrayList<>();
        PreferencesUtils.putList2(app(), "LBAdData", none.data);
        // A served list that is present but empty skips the advert and goes to login.
        activity.setDataBean(none);
        activity.jump();
        assertEquals("an empty served list opens no advert", LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheDelayOpensNothing() {
        grantPermissions();
        PreferencesUtils.putInt(app(), "first_come", 1);
        org.robolectric.android.controller.ActivityController<QiDongActivity> launch =
                Robolectric.buildActivity(QiDongActivity.class).setup();
        // The activity is destroyed at 500 ms, before its 2500 ms delay ends. Nothing must start
        // once the delay has passed.
        settle(500);
        launch.pause().stop().destroy();
        settle(2500);
        assertNull(shadowOf(launch.get()).peekNextStartedActivity());
    }

    @Test
    public void advertCountsDownThenOpensLogin() {
        Intent intent = new Intent(app(), ADFlash_A.class).putExtra("Splash_Img", "files/advert1.png");
        ADFlash_A ad = Robolectric.buildActivity(ADFlash_A.class, intent).setup().get();
        ImageView image = ad.findViewById(R.id.img_flash);
        Drawable placeholder = image.getDrawable();
        // The test waits for the placeholder drawable to be replaced, so the countdown is checked
        // with the image loaded.
        waitFor(() -> image.getDrawable() != null && image.getDrawable() != placeholder);
        TextView time = ad.findViewById(R.id.tv_time_flash);
        settle(1000);
        // One second into the countdown the label reads 4 seconds left, and nothing has started
        // yet.
        assertEquals("跳过4S", time.getText().toString());
        assertNull(shadowOf(ad).peekNextStartedActivity());
        settle(4000);
        next(ad, LoginActivity.class);
        assertTrue(ad.isFinishing());
        // Finishing the advert stores LBAdIndex as 1.
        assertEquals(1, PreferencesUtils.getInt(ad, "LBAdIndex"));
    }

    @Test
    public void advertSkipOpensMainWhenSignedIn() {
        signIn(CUSTOMER);
        Intent intent = new Intent(app(), ADFlash_A.class).putExtra("Splash_Img", "files/advert1.png");
        Activity ad = Robolectric.buildActivity(ADFlash_A.class, intent).setup().get();
        // With a signed-in user, tapping the countdown label skips the rest of the wait and opens
        // MainActivity.
        ad.findViewById(R.id.tv_time_flash).performClick();
        settle(100);
        Intent main = shadowOf(ad).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }
}
