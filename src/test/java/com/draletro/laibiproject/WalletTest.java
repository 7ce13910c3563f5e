/*
 * Tests the wallet screen, the balance detail list, the recharge tab and mine tab of MainActivity,
 * and the recharge package screen. Balances and records are created through topUp, which settles a
 * recharge with OrdersTest.paid before any screen is opened. Pay buttons are followed only as far
 * as sheet item 1, which ends at the 没有安装微信 toast here. tile, amountsPopup, tab and html are the
 * shared steps: find an amount tile, open the wallet's amount popup, open a tab on a fresh
 * MainActivity, and read loaded HTML.
 */
package com.draletro.laibiproject;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draletro.laibiproject.activity.ChongZhiHuoDongActivity;
import com.draletro.laibiproject.activity.MyOrderActivity;
import com.draletro.laibiproject.activity.MyWalletActivity;
import com.draletro.laibiproject.activity.PayDetailsActivity;
import com.draletro.laibiproject.activity.PerMessActivity;
import com.draletro.laibiproject.activity.SystemActivity;
import com.draletro.laibiproject.activity.WebviewActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

import static com.draletro.laibiproject.OrdersTest.count;
import static com.draletro.laibiproject.OrdersTest.row;
import static com.draletro.laibiproject.OrdersTest.sheet;
import static com.draletro.laibiproject.OrdersTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {
    /**
     * Texts of the amount grid in order: three tiles of currency sign, amount and bonus, such as
     * 100.00 with 送5.00, then the custom tile, which makes ten texts for the four tiles counted
     * elsewhere.
     */
    static final java.util.List<String> AMOUNTS = Arrays.asList("¥", "100.00", "送5.00", "¥", "300.00", "送30.00", "¥", "500.00", "送80.00", "自定义");

    /** A top-up of the amount, paid by WeChat and settled by the payment platform's notice. */
    static void topUp(String token, String amount) throws Exception {
        // The recharge reply's data string is what OrdersTest.paid settles; the amount goes as
        // text, and 250 later shows as a balance of 250.00.
        OrdersTest.paid(post("RechargePay", token, "payType", "2", "amount", amount).getString("data"));
    }

    /** The amount tile of the grid that shows the text. */
    static View tile(View grid, String text) {
        View v = OrdersTest.text(grid, text);
        while (v.getId() != R.id.li_cz) v = (View) v.getParent();
        return v;
    }

    static Dialog amountsPopup(MyWalletActivity a) {
        a.findViewById(R.id.tv_pay).performClick();
        // The custom tile shows once the amounts have loaded; the latest dialog is read again
        // afterwards rather than kept.
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("自定义"));
        settle(300);
        return ShadowDialog.getLatestDialog();
    }

    static MainActivity tab(int button) {
        // Each call builds a fresh MainActivity, so earlier tabs' state does not carry over.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(button).performClick();
        while (shadowOf(m).getNextStartedActivity() != null) ;
        return m;
    }

    static String html(WebView view) {
        // Gives an empty string before any HTML is loaded, so contains checks inside waitFor just
        // fail until the page arrives instead of throwing.
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void walletShowsBalanceAndTopsUpCustomAmount() throws Exception {
        topUp(signIn("13730000121"), "250");
        MyWalletActivity a = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView balance = a.findViewById(R.id.tv_balance);
        waitFor(() -> balance.getText().toString().equals("250.00"));
        assertTrue(html(a.findViewById(R.id.webview_balance)).contains("余额支付每单最多5份"));
        Dialog pop = amountsPopup(a);
        assertEquals(AMOUNTS, texts(pop.findViewById(R.id.recycle_cz)));
        // Picking the custom tile shows ed_cz; 300 is above the 200 minimum that refused checks,
        // so the popup goes on to the payment sheet.
        tile(pop.findViewById(R.id.recycle_cz), "自定义").performClick();
        ((EditText) pop.findViewById(R.id.ed_cz)).setText("300");
        pop.findViewById(R.id.tv_sure).performClick();
        sheet(1);
        toast("没有安装微信");
        a.findViewById(R.id.li_wallet_details).performClick();
        assertEquals(PayDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsByTabWithPaging() throws Exception {
        String token = signIn("13730000131");
        // Ten top-ups plus one order make eleven records: the list first shows 10, and scrolling
        // to the end loads the eleventh.
        for (int i = 0; i < 10; i++) topUp(token, "200");
        // getValue counts Monday as 1 through Sunday as 7, so this passes tomorrow's weekday to
        // the order.
        OrdersTest.buy(token, "3", "d2", LocalDate.now().plusDays(1).getDayOfWeek().getValue());
        PayDetailsActivity a = Robolectric.buildActivity(PayDetailsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_list);
        TabLayout tabs = a.findViewById(R.id.tab_details);
        waitFor(() -> count(list) == 10);
        OrdersTest.scrollToEnd(list);
        waitFor(() -> count(list) == 11);
        tabs.getTabAt(1).select();
        // Tab 1 holds only the order payment, shown as 订单支付 with -12.00.
        waitFor(() -> count(list) == 1);
        assertEquals(Arrays.asList("订单支付", "-12.00"), titleAndSum(row(list, 0)));
        tabs.getTabAt(2).select();
        // Tab 2 holds the ten top-ups; row 9 is the last, 余额充值 with +200.00.
        waitFor(() -> count(list) == 10);
        assertEquals(Arrays.asList("余额充值", "+200.00"), titleAndSum(row(list, 9)));
    }

    static java.util.List<String> titleAndSum(View row) {
        return Arrays.asList(((TextView) row.findViewById(R.id.tv_detail_title)).getText().toString(),
                ((TextView) row.findViewById(R.id.tv_details_money)).getText().toString());
    }

    @Test
    public void rechargeTabShowsAmountsUserAndNotesThenPays() {
        String phone = "13730000141";
        signIn(phone);
        MainActivity m = tab(R.id.rb_cz);
        assertEquals(View.GONE, m.findViewById(R.id.rb_hx).getVisibility());
        RecyclerView grid = m.findViewById(R.id.recycle_cz);
        TextView tel = m.findViewById(R.id.tv_cz_phone);
        // The grid, phone and notes page load separately, so all three are awaited together; four
        // grid items carry the ten AMOUNTS texts.
        waitFor(() -> count(grid) == 4 && phone.equals(tel.getText().toString())
                && html(m.findViewById(R.id.webview_cz)).contains("余额支付每单最多5份"));
        assertEquals("用户0141", ((TextView) m.findViewById(R.id.tv_cz_name)).getText().toString());
        settle(300);
        assertEquals(AMOUNTS, texts(grid));
        m.findViewById(R.id.tv_nav_right).performClick();
        Intent notes = shadowOf(m).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("czhd", notes.getStringExtra("code"));
        // The first pay happens without touching the grid, so some amount must already be chosen
        // for it to reach the sheet.
        m.findViewById(R.id.tv_sure).performClick();
        sheet(1);
        toast("没有安装微信");
        // Clears the first toast so the second pay must show the toast again.
        ShadowToast.reset();
        tile(grid, "300.00").performClick();
        m.findViewById(R.id.tv_sure).performClick();
        sheet(1);
        toast("没有安装微信");
    }

    @Test
    public void rechargeActivityPicksPackageAndPays() {
        signIn("13730000151");
        Intent i = new Intent(app(), ChongZhiHuoDongActivity.class).putExtra("id", "t1").putExtra("deviceNum", "A01");
        ChongZhiHuoDongActivity a = Robolectric.buildActivity(ChongZhiHuoDongActivity.class, i).setup().get();
        TextView pay = a.findViewById(R.id.tv_cza_oldprice), get = a.findViewById(R.id.tv_cza_getprice);
        // Package t1 starts at paying 200.00 to get 220.00; picking the 500.00 tile below changes
        // this to 500.00 and 560.00.
        waitFor(() -> get.getText().toString().equals("¥220.00"));
        assertEquals("¥200.00", pay.getText().toString());
        assertEquals("A01", ((TextView) a.findViewById(R.id.tv_deviceId)).getText().toString());
        settle(300);
        tile(a.findViewById(R.id.recycle_czactivity), "500.00").performClick();
        assertEquals("¥500.00", pay.getText().toString());
        assertEquals("¥560.00", get.getText().toString());
        a.findViewById(R.id.tv_czsure).performClick();
        sheet(1);
        toast("没有安装微信");
    }

    @Test
    public void mineTabShowsUserAndOpensPages() {
        String phone = "13730000171";
        signIn(phone);
        MainActivity m = tab(R.id.rb_mine);
        TextView tel = m.findViewById(R.id.tv_mine_phone);
        waitFor(() -> phone.equals(tel.getText().toString()));
        assertEquals("用户0171", ((TextView) m.findViewById(R.id.tv_mine_name)).getText().toString());
        int[] rows = {R.id.li_permess, R.id.li_mine_wallet, R.id.li_mine_order, R.id.li_mine_system};
        Class<?>[] to = {PerMessActivity.class, MyWalletActivity.class, MyOrderActivity.class, SystemActivity.class};
        for (int i = 0; i < rows.length; i++) {
            m.findViewById(rows[i]).performClick();
            assertEquals(to[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }

        // A second MainActivity opens the mine tab and is destroyed at once, while its loads are
        // still pending.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().findViewById(R.id.rb_mine).performClick();
        left.pause().stop().destroy();
        settle(1500); // the answers arrive after the user left
    }

    /** The custom amount is refused when empty or under 200, in the wallet's popup and on the recharge tab. */
    @Test
    public void customAmountChecks() {
        signIn("13730000122");
        Dialog pop = amountsPopup(Robolectric.buildActivity(MyWalletActivity.class).setup().get());
        tile(pop.findViewById(R.id.recycle_cz), "自定义").performClick();
        refused(pop.findViewById(R.id.ed_cz), pop.findViewById(R.id.tv_sure));
        // The same refusals must hold on the recharge tab, once its grid has loaded.
        MainActivity m = tab(R.id.rb_cz);
        RecyclerView grid = m.findViewById(R.id.recycle_cz);
        waitFor(() -> count(grid) == 4);
        settle(300);
        tile(grid, "自定义").performClick();
        refused(m.findViewById(R.id.ed_cz), m.findViewById(R.id.tv_sure));
    }

    static void refused(EditText amount, View sure) {
        // Taken first, so the final assertSame can prove no refused amount opened a new dialog
        // such as the payment sheet.
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, amount.getVisibility());
        sure.performClick();
        // An empty field gives 请输入充值金额; 199.99 gives 充值金额最少200.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        amount.setText("199.99");
        sure.performClick();
        assertEquals("充值金额最少200", ShadowToast.getTextOfLatestToast());
        // A lone dot is not treated as empty: after clearing toasts it must still give the
        // minimum-amount message.
        amount.setText(".");
        ShadowToast.reset();
        sure.performClick();
        assertEquals("充值金额最少200", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
