/*
 * Covers assorted screens: message tabs and detail, web pages by code, slider details, picture
 * preview and the image pager, two dialog helpers, and the WeChat pay-result screen. Most tests
 * build an activity with Robolectric and read its visible text or web page. They also check the
 * server or callback results. PayEvents records only WeChat pay events from the shared EventBus,
 * so leftovers from other tests do not count.
 */
package com.draletro.laibiproject;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draletro.laibiproject.activity.FeedBackActivity;
import com.draletro.laibiproject.activity.MessActivity;
import com.draletro.laibiproject.activity.MessDetailsActivity;
import com.draletro.laibiproject.activity.SliderDetailsActivity;
import com.draletro.laibiproject.activity.WebviewActivity;
import com.draletro.laibiproject.event.PayEven;
import com.draletro.laibiproject.fragment.IndexFragment;
import com.draletro.laibiproject.utils.Params;
import com.draletro.laibiproject.utils.PopupWindowPerMessUtils;
import com.draletro.laibiproject.utils.PopupWindowTakeOrderUtils;
import com.draletro.laibiproject.wxapi.WXPayEntryActivity;
import com.draletro.laibiproject.yulanpic.ImagePagerActivity;
import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.draletro.laibiproject.ProfileTest.layout;
import static com.draletro.laibiproject.SettingsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTest {
    @Test
    public void messagesListBothTabsAndDetailMarksRead() throws Exception {
        String token = signIn("13700004201");
        ActivityController<MessActivity> c = Robolectric.buildActivity(MessActivity.class).setup();
        MessActivity a = c.get();
        List<RecyclerView> lists = new ArrayList<>();
        // Takes the list from each of the two tab fragments; both lists must load one message
        // before the texts are read.
        for (int i = 0; i < 2; i++) lists.add(a.getFragments().get(i).requireView().findViewById(R.id.recycle_list));
        waitFor(() -> lists.get(0).getAdapter().getItemCount() == 1 && lists.get(1).getAdapter().getItemCount() == 1);
        // ProfileTest.layout forces a layout pass so the rows exist when their texts are gathered.
        layout(lists.get(0));
        layout(lists.get(1));
        assertTrue(texts(lists.get(0)).contains("【系统消息】系统升级通知"));
        assertTrue(texts(lists.get(1)).contains("【推送消息】新品上架"));
        assertTrue(texts(a).containsAll(java.util.Arrays.asList("系统消息", "推送消息")));

        lists.get(0).getChildAt(0).findViewById(R.id.li_mess).performClick();
        MessDetailsActivity d = next(a, MessDetailsActivity.class);
        assertTrue(page(d, R.id.webview_details).contains("系统将于今晚23点升级维护。"));
        // Opening the detail reports the message as read: its rctn becomes "1" on the server.
        JSONObject m = post("MessList", token, "msgType", "1").getJSONArray("data").getJSONObject(0);
        assertEquals("1", m.getString("rctn"));

        // After recreation, the restored first fragment must load the list again on its own.
        c.recreate();
        RecyclerView again = c.get().getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycle_list);
        waitFor(() -> again.getAdapter().getItemCount() == 1);
        layout(again);
        assertTrue(texts(again).contains("【系统消息】系统升级通知"));
    }

    @Test
    public void webPageShowsTheServerPageOfItsCode() {
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app(), WebviewActivity.class).putExtra("title", "隐私协议").putExtra("code", "yszc")).setup().get();
        assertTrue(texts(a).contains("隐私协议"));
        assertTrue(page(a, R.id.webview_html).contains("我们仅为提供服务收集必要的信息。"));
    }

    @Test
    public void sliderDetailsShowsItsContent() {
        SliderDetailsActivity a = Robolectric.buildActivity(SliderDetailsActivity.class,
                new Intent(app(), SliderDetailsActivity.class).putExtra("id", "s1")).setup().get();
        assertTrue(texts(a).contains("详情"));
        assertTrue(page(a, R.id.webview_detail).contains("宝安一号柜开业，首周试吃价6元。"));
    }

    @Test
    public void picturePreviewOpensFromHomeAndPagerShowsImages() {
        signIn(CUSTOMER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IndexFragment home = (IndexFragment) main.getSupportFragmentManager().getFragments().get(0);
        String url = server.base() + "/files/slider1.png";
        // Waits 900 ms after start before calling YuLanPic on the home fragment.
        sleep(900);
        home.YuLanPic(url);
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureExternalPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the URL as the path of its first media item.
        ArrayList<LocalMedia> shown = preview.getParcelableArrayListExtra("previewSelectList");
        assertEquals(url, shown.get(0).getPath());

        String[] urls = {url, server.base() + "/files/slider2.png"};
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, new Intent(app(), ImagePagerActivity.class)
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls).putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 1)).setup().get();
        TextView indicator = pager.findViewById(R.id.tv_imagepager_indicator);
        assertEquals("2/2", indicator.getText().toString());
        waitFor(() -> pager.findViewById(R.id.loading) != null && !pager.findViewById(R.id.loading).isShown()
                && ((android.widget.ImageView) pager.findViewById(R.id.image)).getDrawable() != null);
        // Tapping the image closes the pager.
        pager.findViewById(R.id.image).performClick();
        assertTrue(pager.isFinishing());

        // With a single blank URL, loading must still end and the image view must still get a
        // drawable.
        ImagePagerActivity none = Robolectric.buildActivity(ImagePagerActivity.class, new Intent(app(), ImagePagerActivity.class)
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, new String[]{""})).setup().get();
        waitFor(() -> !none.findViewById(R.id.loading).isShown()
                && ((android.widget.ImageView) none.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void unusedDialogsOpenAndAnswerTheirCallbacks() {
        FeedBackActivity host = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // One-element arrays let the lambdas hand back what the callbacks received.
        String[] typed = {null};
        PopupWindowPerMessUtils.getInstance().getShareDialog(host, "修改昵称", content -> typed[0] = content);
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(texts(input.getWindow().getDecorView()).contains("修改昵称"));
        // OK with an empty field shows a toast and keeps the dialog open; with text, it passes the
        // text to the callback and closes.
        input.findViewById(R.id.tv_pop_ok).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.ed_pop_text)).setText("小红");
        input.findViewById(R.id.tv_pop_ok).performClick();
        assertEquals("小红", typed[0]);
        assertFalse(input.isShowing());

        boolean[] ok = {false};
        // The limit of 3 appears in the dialog's text, and OK runs the callback and dismisses.
        PopupWindowTakeOrderUtils.getInstance().getShareDialog(host, 3, () -> ok[0] = true);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(texts(limit.getWindow().getDecorView()).contains("活动商品限购3份儿，超过3份儿恢复原价"));
        limit.findViewById(R.id.pop_ok).performClick();
        assertTrue(ok[0]);
        assertFalse(limit.isShowing());
    }

    public static class PayEvents {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(PayEven e) { // screens left from earlier tests answer with events of their own
            // Keeps only texts starting with 微信, so the list reflects this test's pay-result
            // screen.
            if (e.getEven().startsWith("微信")) got.add(e.getEven());
        }
    }

    @Test
    public void wechatPayResultPostsOrderOrTopUpSuccess() {
        PayEvents events = new PayEvents();
        EventBus.getDefault().register(events);
        try {
            WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            // errCode -2 must post no recorded event; errCode 0 posts order success when IsCZ is
            // false and top-up success when it is true, giving exactly these two entries in order.
            resp.errCode = -2;
            a.onResp(resp);
            resp.errCode = 0;
            Params.IsCZ = false; // as an order's pay sets it
            a.onResp(resp);
            Params.IsCZ = true;
            a.onResp(resp);
            assertEquals(java.util.Arrays.asList("微信支付成功", "微信充值成功"), events.got);
            assertTrue(a.isFinishing());
        } finally {
            // Resets the shared flag and unregisters, so later tests start without this collector
            // or a top-up flag.
            Params.IsCZ = false;
            EventBus.getDefault().unregister(events);
        }
    }
}
