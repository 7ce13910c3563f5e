/*
 * Tests the partner's verification tab: commission totals, the call-buyer dialog, paging, and
 * scanning pickup codes. The buyer's orders are placed and paid through the server first, then the
 * partner signs in and MainActivity is opened on the rb_hx tab. The helper scan routes a code
 * through the scan screen back to the main activity, and label reads the first row's status.
 */
package com.draletro.laibiproject;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draletro.laibiproject.fragment.SeconedFragment;
import com.google.android.material.tabs.TabLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Locale;

import static com.draletro.laibiproject.OrdersTest.count;
import static com.draletro.laibiproject.OrdersTest.row;
import static com.draletro.laibiproject.OrdersTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PartnerTest extends AppTest {
    /** The partner taps scan; the camera stand-in reads the code and hands it back. */
    static void scan(MainActivity m, String code) {
        // Taps the scan icon, checks that the scan screen was requested, builds it with the code
        // in "result", then feeds its result code and intent back into the main activity.
        m.findViewById(R.id.iv_nav_erweima).performClick();
        Intent asked = shadowOf(m).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), asked.getComponent().getClassName());
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, new Intent(asked).putExtra("result", code)).setup().get();
        shadowOf(m).receiveResult(asked, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    static String label(RecyclerView list) {
        return ((TextView) row(list, 0).findViewById(R.id.tv_hx_statue)).getText().toString();
    }

    /**
     * Adds to a two-decimal sum, e.g. plus("3.60", 1.2) gives "4.80"; Locale.ROOT keeps a dot as
     * the decimal sign.
     */
    static String plus(String sum, double add) {
        return String.format(Locale.ROOT, "%.2f", Double.parseDouble(sum) + add);
    }

    @Test
    public void partnerSeesCommissionCallsBuyerAndVerifiesCode() throws Exception {
        String buyer = "13730000161", bt = signIn(buyer);
        // Tomorrow's order at d1 is the one whose code gets verified; the eleven d2 orders only
        // fill pages.
        OrdersTest.paid(OrdersTest.buy(bt, "2", "d1", LocalDate.now().plusDays(1).getDayOfWeek().getValue()).getString("payInfo"));
        String code = OrdersTest.firstCode(bt);
        // Eleven more open orders, so the partner's list has a second page.
        OrdersTest.paid(OrdersTest.buy(bt, "2", "d2", 1, 2, 3, 4, 5, 6, 7).getString("payInfo"));
        OrdersTest.paid(OrdersTest.buy(bt, "2", "d2", 1, 2, 3, 4).getString("payInfo"));
        String pt = signIn(PARTNER);
        JSONObject before = post("PartnerCommission", pt).getJSONObject("data");
        MainActivity m = WalletTest.tab(R.id.rb_hx);
        assertEquals(View.GONE, m.findViewById(R.id.rb_cz).getVisibility());
        SeconedFragment f = (SeconedFragment) m.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof SeconedFragment).findFirst().get();
        RecyclerView list = m.findViewById(R.id.recycle_lists);
        TextView money = m.findViewById(R.id.tv_hx_money);
        // Waits until today's commission input has loaded and the first page holds 10 rows.
        waitFor(() -> !f.getTodayInput().isEmpty() && count(list) == 10);
        assertEquals(before.getString("dCommission"), money.getText().toString());
        assertEquals("待取餐", label(list));
        row(list, 0).findViewById(R.id.tv_link_buyer).performClick();
        // Confirming the dialog opens the dialer with the buyer's number.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
        Intent dial = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + buyer, dial.getDataString());

        // The second page is loaded first; a successful verification must then reload back to the
        // first page of 10.
        OrdersTest.scrollToEnd(list);
        waitFor(() -> count(list) > 10);
        scan(m, code);
        toast("核销成功！");
        waitFor(() -> count(list) == 10);
        assertEquals(code, post("MyOrders", bt, "payStatus", "4").getJSONArray("data").getJSONObject(0).getString("writeofNum"));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(m.findViewById(R.id.swipe_refress), "mListener")).onRefresh();
        // Verifying one order adds 1.2 to both today's and the month's commission.
        String today = plus(before.getString("dCommission"), 1.2);
        waitFor(() -> money.getText().toString().equals(today));
        ((TabLayout) m.findViewById(R.id.tab_top)).getTabAt(1).select();
        assertEquals(plus(before.getString("mCommission"), 1.2), money.getText().toString());
        Dialog shown = ShadowDialog.getLatestDialog();
        ((TabLayout) m.findViewById(R.id.tab_statue)).getTabAt(1).select();
        // Choosing the second status tab shows a new dialog; waiting until it closes means the
        // reload has finished. The row count must then match the server's payStatus "4" commission
        // orders.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(post("CommissionOrders", pt, "payStatus", "4").getJSONArray("data").length(), count(list));
        assertEquals("已核销", label(list));

        // Scanning the same code again reports it as used; a malformed code is reported as
        // invalid.
        scan(m, code);
        toast("该取餐码已使用");
        scan(m, "10000000x");
        toast("取餐码无效");
    }
}
