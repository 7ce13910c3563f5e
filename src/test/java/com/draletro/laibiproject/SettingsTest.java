/*
 * Tests the settings screen, the help centre, the feedback form and the update check, each after
 * signing in a user. The settings test walks every row in turn: web pages by code, help and
 * feedback screens, cache clearing and logout, the last two through the shared confirm helper. The
 * update test first sees the no-update answer, then sets the laibi.verNo system property so both
 * the start-up check in MainActivity and the manual check offer version 1.2.0, and follows the
 * offer through to an install intent.
 */
package com.draletro.laibiproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.draletro.laibiproject.activity.FeedBackActivity;
import com.draletro.laibiproject.activity.HelpActivity;
import com.draletro.laibiproject.activity.LoginActivity;
import com.draletro.laibiproject.activity.SystemActivity;
import com.draletro.laibiproject.activity.WebviewActivity;
import com.draletro.laibiproject.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.draletro.laibiproject.ProfileTest.layout;
import static com.draletro.laibiproject.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /** The page text the web screen has loaded, once it has arrived. */
    static String page(android.app.Activity a, int webView) {
        WebView w = a.findViewById(webView);
        // The shadow records nothing until loadDataWithBaseURL is called, so this waits for that
        // call and returns the HTML string it was given.
        waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
        return shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    static void confirm(String prompt) {
        // Uses the newest dialog of any kind, so it must be called right after the click that
        // opens the prompt; it fails on a null dialog if none was shown.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains(prompt));
        d.findViewById(R.id.pop_ok).performClick();
    }

    @Test
    public void settingsOpensPagesClearsCacheAndLogsOut() throws Exception {
        signIn("13700004101");
        File junk = new File(app().getCacheDir(), "junk.bin");
        // 2048 bytes show as 2.00KB, that is 2048 / 1024 to two decimals, which holds only while
        // this file is all the screen counts.
        Files.write(junk.toPath(), new byte[2048]);
        SystemActivity a = Robolectric.buildActivity(SystemActivity.class).setup().get();
        assertEquals("2.00KB", text(a, R.id.tv_cache));

        int[] rows = {R.id.li_system_aboutus, R.id.li_system_yinsi, R.id.li_system_contact};
        // Parallel to rows: row i must open WebviewActivity with code i.
        String[] codes = {"gywm", "yszc", "lxwm"};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the start
            // caused by its own click.
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(codes[i], web.getStringExtra("code"));
        }
        a.findViewById(R.id.li_system_help).performClick();
        next(a, HelpActivity.class);
        a.findViewById(R.id.li_system_feedback).performClick();
        next(a, FeedBackActivity.class);

        a.findViewById(R.id.li_system_clearcache).performClick();
        confirm("确认要清除缓存吗？");
        assertEquals("0.00KB", text(a, R.id.tv_cache));
        assertFalse(junk.exists());

        a.findViewById(R.id.tv_loginout).performClick();
        confirm("确认要退出登录吗？");
        next(a, LoginActivity.class);
        // Logout must start the login screen, finish this one, and reset the stored login flag to
        // 0 and token and userId to empty strings.
        assertTrue(a.isFinishing());
        assertEquals(0, PreferencesUtils.getInt(a, "IsLogin"));
        assertEquals("", PreferencesUtils.getString(a, "token"));
        assertEquals("", PreferencesUtils.getString(a, "userId"));
    }

    @Test
    public void helpCentreListsPagesAndOpensOne() {
        signIn(CUSTOMER);
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_listhelp);
        // The rows come from an asynchronous load, so the list is laid out only once both pages
        // have arrived; layout then creates the row views that getChildAt needs.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("如何点餐", "如何取餐")));
        // Child 1 is the second row, 如何取餐, whose page title and HTML are checked next.
        list.getChildAt(1).findViewById(R.id.li_item_help).performClick();
        WebviewActivity page = next(a, WebviewActivity.class);
        assertTrue(texts(page).contains("如何取餐"));
        assertTrue(page(page, R.id.webview_html).contains("在我的订单中出示取餐码"));
    }

    @Test
    public void feedbackRefusesEmptyThenSendsAndCloses() {
        signIn("13700004102");
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The empty check runs before anything is sent, so the toast is asserted without waiting.
        a.findViewById(R.id.tv_save_feedbacK).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.ed_feedback)).setText("菜很好吃");
        a.findViewById(R.id.tv_save_feedbacK).performClick();
        // The form closes only after sending succeeds; the thanks toast is shown with that close,
        // so it is the latest toast once finishing starts.
        waitFor(a::isFinishing);
        assertEquals("感谢您的反馈，我们将认真阅读~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckSaysLatestOrOffersTheNewerVersion() throws Exception {
        signIn(CUSTOMER);
        SystemActivity a = Robolectric.buildActivity(SystemActivity.class).setup().get();
        a.findViewById(R.id.li_system_update).performClick();
        // With the property unset the check answers with a toast and must show no AlertDialog.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Set before MainActivity is built, since that screen runs its own check on start and
        // shows the upgrade offer.
        System.setProperty("laibi.verNo", "1.2.0");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(texts(offer.getWindow().getDecorView()).contains("是否升级到1.2.0版本？"));
            // Dismissing the offer and clearing toasts lets the asserts below prove that the
            // manual check produced a new dialog and no 已是最新版本 toast.
            offer.dismiss();
            ShadowToast.reset();
            a.findViewById(R.id.li_system_update).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
            assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("修复已知问题"));
            assertNull(ShadowToast.getTextOfLatestToast());
            while (shadowOf(a).getNextStartedActivity() != null) ;
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent install = shadowOf(a).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent carries the APK MIME type and a file path whose downloaded
            // content is read back as UTF-8.
            assertEquals("placeholder update package", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        } finally {
            // In finally so a failed assert cannot leave later tests seeing a newer version.
            System.clearProperty("laibi.verNo");
        }
    }
}
