/*
 * Exercises MyOrderActivity: status tabs, pickup QR codes, pay labels per status, paging and
 * refresh, and reloads after a payment event. Static helpers set up server state (buy, paid,
 * firstCode) and drive lists (row, scrollToEnd, text, sheet, toast). PartnerTest and others reuse
 * them. Orders are placed by direct post calls before the activity is built, so its first load
 * already sees them.
 */
package com.draletro.laibiproject;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draletro.laibiproject.activity.MyOrderActivity;
import com.draletro.laibiproject.event.PayEven;
import com.draletro.laibiproject.utils.Params;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTest {
    /** Orders one lunch per given weekday at the device; returns the Pay answer's data. */
    static JSONObject buy(String token, String payType, String device, int... weeks) throws Exception {
        StringBuilder info = new StringBuilder();
        for (int w : weeks)
            info.append(info.length() > 0 ? "," : "").append("{\"mealId\":\"").append(device).append("_m1_").append(w)
                    .append("\",\"mealCtn\":1,\"week\":").append(w).append('}');
        JSONObject r = post("Pay", token, "deviceId", device, "payType", payType, "mealType", "1", "orderInfo", "[" + info + "]");
        return r.getJSONObject("data");
    }

    /** The payment platform tells the server that the WeChat payment of this answer went through. */
    static void paid(String payInfo) throws Exception {
        post("payNotify", null, "out_trade_no", new JSONObject(payInfo).getString("out_trade_no"));
    }

    /**
     * Takes the pickup code of the first order the server lists with payStatus "2".
     */
    static String firstCode(String token) throws Exception {
        return post("MyOrders", token, "payStatus", "2").getJSONArray("data").getJSONObject(0).getString("writeofNum");
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Scrolls and then waits 300 ms so the holder is bound; a row that is still not bound makes
     * findViewHolderForAdapterPosition return null, and the call throws.
     */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        settle(300);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The user scrolls the list to its end, which asks for the next page. */
    static void scrollToEnd(RecyclerView list) {
        // Binding row 0 first makes sure the list is laid out before the large scroll reaches its
        // end.
        row(list, 0);
        list.scrollBy(0, 100000);
    }

    /** The first shown TextView under root with the text. */
    static TextView text(View root, String text) {
        // Searches depth-first in child order; a view that is not VISIBLE hides its whole subtree.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the item of the latest bottom sheet (0 Alipay, 1 WeChat for the pay sheet). */
    static void sheet(int item) {
        ListView l = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // A fresh row view from the adapter is passed along, and the item id equals the position.
        l.performItemClick(l.getAdapter().getView(item, null, l), item, item);
    }

    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ordersByTabShowPickupQrAndPayUnpaid() throws Exception {
        String token = signIn("13730000111");
        // One unpaid and one paid order: the first tab lists 2, the second (paid) lists 1.
        buy(token, "2", "d2", 1);
        paid(buy(token, "2", "d2", 2).getString("payInfo"));
        String code = firstCode(token);
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_list);
        TabLayout tabs = a.findViewById(R.id.tab_order);
        waitFor(() -> count(list) == 2);
        tabs.getTabAt(1).select();
        waitFor(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.tv_getcode).performClick();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.imv_qucode);
        // Reads the dialog's pixels and decodes them with ZXing; the text must equal the server's
        // pickup code.
        Bitmap bmp = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
        tabs.getTabAt(0).select();
        waitFor(() -> count(list) == 2);
        // Row 1 is the unpaid order; its pay button tries WeChat, which is missing under
        // Robolectric.
        TextView pay = text(row(list, 1), "立即支付");
        assertNotNull(pay);
        pay.performClick();
        toast("没有安装微信");
    }

    @Test
    public void payStatusLabels() throws Exception {
        // Builds three states: paid and then verified by the partner, paid only, and unpaid with
        // payType "1". The list shows the newest first, so the rows run in reverse order of the
        // buys.
        String partner = signIn(PARTNER), token = signIn("13730000112");
        paid(buy(token, "2", "d2", 3).getString("payInfo"));
        post("writeofNum", partner, "writeofNum", firstCode(token));
        paid(buy(token, "2", "d2", 2).getString("payInfo"));
        buy(token, "1", "d2", 1);
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_list);
        waitFor(() -> count(list) == 3);
        String[][] want = {{"待支付", "立即支付"}, {"待取餐", "取餐码"}, {"已取餐", null}};
        for (int i = 0; i < 3; i++) {
            View r = row(list, i);
            assertEquals(want[i][0], ((TextView) r.findViewById(R.id.tv_myorder_mark)).getText().toString());
            TextView button = r.findViewById(R.id.tv_getcode);
            // A picked-up order has no action button at all.
            if (want[i][1] == null) assertEquals(View.GONE, button.getVisibility());
            else assertEquals(want[i][1], button.getText().toString());
        }
        ((TabLayout) a.findViewById(R.id.tab_order)).getTabAt(2).select();
        waitFor(() -> count(list) == 1);
        assertEquals("已取餐", ((TextView) row(list, 0).findViewById(R.id.tv_myorder_mark)).getText().toString());
    }

    @Test
    public void pageTwoAppendsAndRefreshResets() throws Exception {
        String token = signIn("13730000113");
        // 7 + 4 = 11 orders: the first page shows 10, and scrolling to the end loads the 11th.
        buy(token, "2", "d2", 1, 2, 3, 4, 5, 6, 7);
        buy(token, "2", "d2", 1, 2, 3, 4);
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
        MyOrderActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.recycle_list);
        waitFor(() -> count(list) == 10);
        scrollToEnd(list);
        waitFor(() -> count(list) == 11);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> count(list) == 10);
        scrollToEnd(list);
        waitFor(() -> count(list) == 11);

        Params.IsCZ = false;
        // A successful order payment event with IsCZ false opens a page and reloads the first
        // page.
        EventBus.getDefault().post(new PayEven("微信支付成功", ""));
        assertNotNull(shadowOf(a).getNextStartedActivity());
        settle(1000);
        assertEquals("a paid order reloads the first page", 10, count(list));
        // Once destroyed, the activity no longer reacts to the event, so nothing is started.
        c.pause().stop().destroy();
        EventBus.getDefault().post(new PayEven("微信支付成功", ""));
        assertNull("the closed page answers no payment", shadowOf(a).getNextStartedActivity());
    }
}
