package com.draletro.laibiproject;

import android.app.Dialog;
import android.view.View;

import com.draletro.laibiproject.activity.ADFlash_A;
import com.draletro.laibiproject.activity.QiDongActivity;
import com.draletro.laibiproject.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {
    @Test
    public void firstLaunchAsksAgreementThenShowsAdvert() {
        grantPermissions();
        QiDongActivity activity = Robolectric.buildActivity(QiDongActivity.class).setup().get();
        settle(2500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("用户协议与隐私政策"));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        dialog.findViewById(R.id.tv_agree_da).performClick();
        assertEquals(1, PreferencesUtils.getInt(activity, "first_come"));
        next(activity, ADFlash_A.class);
    }
}
