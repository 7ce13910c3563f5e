/*
 * Drives the profile screen and its name editor under Robolectric, checking each change both on
 * screen and in the profile that profile() reads back through post with the same token. Each test
 * signs in with its own phone number, builds PerMessActivity and waits for its asynchronous load
 * before clicking. The avatar test checks which selector each sheet item starts, then hands a
 * local file back as the album result and compares the bytes downloaded from the stored avatar
 * path with the originals.
 */
package com.draletro.laibiproject;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draletro.laibiproject.activity.EditPerNameActivity;
import com.draletro.laibiproject.activity.PerMessActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject profile(String token) {
        return post("UserMess", token).optJSONObject("data");
    }

    /** Lays the list out so its rows exist. */
    static void layout(RecyclerView list) {
        // Without a window the list is never laid out, so it has no child rows and getChildAt
        // returns null; one fixed 480 by 800 pass creates the rows that fit.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Picks the item of the sheet the user opened, a pause after any earlier pick (the selector ignores quick repeats). */
    static IntentForResult pickSheetItem(Activity a, int item) {
        sleep(900);
        OrdersTest.sheet(item);
        // Takes the next for-result start off the activity's queue, or null if the pick started
        // nothing, so each call sees only its own pick.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void profileShowsUserAndUploadsPickedAvatar() throws Exception {
        String token = signIn("13700004001");
        PerMessActivity a = Robolectric.buildActivity(PerMessActivity.class).setup().get();
        // The phone is shown masked, keeping the first three and last four digits: 13700004001
        // becomes 137****4001. waitFor is needed because the profile arrives after setup returns.
        waitFor(() -> "137****4001".equals(text(a, R.id.tv_permess_phone)));
        assertEquals("用户4001", text(a, R.id.tv_permess_nickname));

        a.findViewById(R.id.li_per_heard).performClick();
        IntentForResult camera = pickSheetItem(a, 0);
        // Sheet item 0 must start the camera-only selector, and item 1 the album selector with
        // request code 188; the album intent is kept so its result can be fed back below.
        assertEquals(PictureSelectorCameraEmptyActivity.class.getName(), camera.intent.getComponent().getClassName());
        a.findViewById(R.id.li_per_heard).performClick();
        IntentForResult album = pickSheetItem(a, 1);
        assertEquals(PictureSelectorActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(188, album.requestCode);

        File pic = new File(a.getCacheDir(), "avatar.png");
        // Only a byte-for-byte round trip is checked, so the content need not be a decodable
        // image.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 0, 5};
        Files.write(pic.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(pic.getPath());
        media.setCompressPath(pic.getPath());
        // Delivers the selector's result as if the album activity had returned, using the recorded
        // album intent and so its request code 188.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The stored avatar is a path relative to the server root, starting with files/up; the
        // next line joins it to server.base() with a slash.
        waitFor(() -> profile(token).optString("avatar").startsWith("files/up"));
        try (InputStream in = new URL(server.base() + "/" + profile(token).getString("avatar")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals("用户4001", profile(token).getString("nickName"));
    }

    @Test
    public void editNamesByTitleRefusesEmptyAndUpdatesServer() throws Exception {
        String token = signIn("13700004002");
        ActivityController<PerMessActivity> c = Robolectric.buildActivity(PerMessActivity.class).setup();
        PerMessActivity a = c.get();
        waitFor(() -> "用户4002".equals(text(a, R.id.tv_permess_nickname)));

        a.findViewById(R.id.li_per_nickname).performClick();
        EditPerNameActivity nick = next(a, EditPerNameActivity.class);
        assertTrue(texts(nick).contains("编辑昵称"));
        EditText input = nick.findViewById(R.id.ced_editname);
        assertEquals("用户4002", input.getText().toString());
        // An empty name is refused at once with a toast and the editor stays open, so the asserts
        // need no waiting.
        input.setText("");
        nick.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        input.setText("小明");
        nick.findViewById(R.id.tv_sure).performClick();
        // The editor closes only after the save has gone through, hence waitFor rather than an
        // immediate check.
        waitFor(nick::isFinishing);

        a.findViewById(R.id.li_per_username).performClick();
        EditPerNameActivity real = next(a, EditPerNameActivity.class);
        assertTrue(texts(real).contains("编辑姓名"));
        ((EditText) real.findViewById(R.id.ced_editname)).setText("王小明");
        real.findViewById(R.id.tv_sure).performClick();
        waitFor(real::isFinishing);

        JSONObject p = profile(token);
        assertEquals("小明", p.getString("nickName"));
        assertEquals("王小明", p.getString("realName"));
        // Pausing and resuming must bring the names saved in the editors onto the profile screen;
        // the waitFor below checks that.
        c.pause().resume();
        waitFor(() -> "王小明".equals(text(a, R.id.tv_permess_username)));
        assertEquals("小明", text(a, R.id.tv_permess_nickname));
    }
}
