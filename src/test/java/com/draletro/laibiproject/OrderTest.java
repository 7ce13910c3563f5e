/*
 * Covers the order confirmation page and its payment choices: balance, WeChat and Alipay, then the
 * pay-success page with its delivery offer and the order-info JSON it sends. Each test drives the
 * activities and then reads the server's state back through post calls (MyOrders, Balance,
 * Tradedata) to check what was recorded. topUp adds balance the way a finished WeChat top-up
 * would, so balance payment can succeed.
 */
package com.draletro.laibiproject;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.draletro.laibiproject.activity.DeliveryAddressActivity;
import com.draletro.laibiproject.activity.PaySuccessfulActivity;
import com.draletro.laibiproject.activity.SureOrderActivity;
import com.draletro.laibiproject.model.MealListModel;
import com.draletro.laibiproject.utils.Params;
import com.draletro.laibiproject.utils.PreferencesUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {
    /** Tops the user's balance up at the server, as a paid WeChat top-up would. */
    static void topUp(String token) throws Exception {
        // RechargePay returns its data as a JSON string; its out_trade_no is handed to payNotify,
        // which settles the top-up. With 200 added, a later 24.00 order leaves 176.00.
        String pay = post("RechargePay", token, "payType", "2", "amount", "200").getString("data");
        post("payNotify", null, "out_trade_no", new JSONObject(pay).getString("out_trade_no"));
    }

    @Test
    public void confirmPaysByBalanceAndServerSettles() throws Exception {
        SureOrderActivity order = HomeTest.confirm("13700000901", 1, 2);
        String token = PreferencesUtils.getString(app(), "token");
        // The top-up runs after the confirm page is open, using the token that sign-in stored.
        topUp(token);
        assertTrue(texts(order).toString(), texts(order).containsAll(List.of("确认订单", "红烧肉套餐", "番茄牛腩饭", "x1", "x2", "¥6.00",
                "已选3份，合计：", "24.00")));
        RecyclerView rows = order.findViewById(R.id.recycle_listorder);
        // Forcing a rebind checks that a reused row does not append its meal lines a second time:
        // li_additem must still hold exactly one child.
        rows.getAdapter().notifyDataSetChanged();
        View first = HomeTest.row(rows, 0);
        assertEquals("a rebound row keeps its meals once", 1, ((ViewGroup) first.findViewById(R.id.li_additem)).getChildCount());
        assertTrue(texts(order).contains("已选3份，合计："));
        // Here the balance choice is accepted and ticks the checkbox, unlike confirmOtherPayWays,
        // where the same tap opens a refusal dialog and leaves it unticked.
        order.findViewById(R.id.li_order_balance).performClick();
        assertTrue(((CheckBox) order.findViewById(R.id.cb_balance)).isChecked());
        order.findViewById(R.id.tv_order_pay).performClick();
        Intent paid = LoginTest.waitStarted(order, PaySuccessfulActivity.class);
        PaySuccessfulActivity done = Robolectric.buildActivity(PaySuccessfulActivity.class, paid).setup().get();
        assertTrue(texts(done).contains("支付成功"));

        // Both orders must be paid (payStatus "2"); the balance falls from 200 to 176.00, and the
        // single balance trade equals the order total of 24.00.
        JSONArray mine = post("MyOrders", token).getJSONArray("data");
        assertEquals(2, mine.length());
        assertEquals("2", mine.getJSONObject(0).getString("payStatus"));
        assertEquals("2", mine.getJSONObject(1).getString("payStatus"));
        assertEquals("176.00", post("Balance", token).getJSONObject("data").getString("balance"));
        JSONObject trade = post("Tradedata", token, "changeBalance", "1").getJSONArray("data").getJSONObject(0);
        assertEquals("24.00", trade.getString("tradePrice"));
    }

    @Test
    public void confirmOtherPayWays() throws Exception {
        SureOrderActivity order = HomeTest.confirm("13700000902", 3, 3);
        String token = PreferencesUtils.getString(app(), "token");
        order.findViewById(R.id.li_order_balance).performClick();
        // For this order, balance payment is refused with a dialog, and the checkbox stays clear.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您的点餐数超过余额可使用最大点餐数，请使用其他方式支付"));
        assertFalse(((CheckBox) order.findViewById(R.id.cb_balance)).isChecked());

        order.findViewById(R.id.li_order_wechat).performClick();
        order.findViewById(R.id.tv_order_pay).performClick();
        // Robolectric has no WeChat installed, so choosing WeChat ends in this toast.
        waitFor(() -> "没有安装微信".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        order.findViewById(R.id.li_order_zfbpay).performClick();
        order.findViewById(R.id.tv_order_pay).performClick();
        // Alipay fails in the test environment; its result is logged under the AliPay tag, no
        // success page starts, yet the server keeps an order with payType "1" and payStatus "1".
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowLog.getLogsForTag("AliPay").get(0).msg.contains("resultStatus="));
        assertNull(shadowOf(order).peekNextStartedActivity());
        JSONObject alipay = post("MyOrders", token).getJSONArray("data").getJSONObject(0);
        assertEquals("1", alipay.getString("payType"));
        assertEquals("1", alipay.getString("payStatus"));
    }

    @Test
    public void paySuccessOffersDeliveryAndSavesAddress() throws Exception {
        String token = signIn("13700001001");
        topUp(token);
        // Tomorrow's ISO weekday (Monday 1 to Sunday 7) picks the meal id, e.g. Thursday gives
        // "d2_m1_4", as OrdersTest.buy builds it.
        int week = LocalDate.now().plusDays(1).getDayOfWeek().getValue();
        JSONObject paid = post("Pay", token, "deviceId", "d2", "mealType", "1", "payType", "3",
                "orderInfo", "[{\"mealId\":\"d2_m1_" + week + "\",\"mealCtn\":1,\"week\":" + week + "}]").getJSONObject("data");
        // IsCZ is cleared before the page is built, so the success page handles an order payment
        // and not a top-up.
        Params.IsCZ = false;
        PaySuccessfulActivity done = Robolectric.buildActivity(PaySuccessfulActivity.class, new Intent(app(), PaySuccessfulActivity.class)
                .putExtra("orders", paid.getString("orders")).putExtra("deliverySum", paid.getString("deliverySum"))).setup().get();
        // Waits 1.1 s for the delivery popup; it must show the delivery fee from deliverySum.
        settle(1100);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(texts(popup.getWindow().getDecorView()).contains("配送费：¥3.00元"));
        popup.findViewById(R.id.tv_need).performClick();
        DeliveryAddressActivity address = next(done, DeliveryAddressActivity.class);
        EditText name = address.findViewById(R.id.ced_daddress_name), phone = address.findViewById(R.id.ced_daddress_phone);
        // Save checks the name first: with every field empty, only the name toast appears.
        address.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写收餐人姓名！", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        // A seven-digit number fails the phone check; the eleven-digit one entered next passes.
        phone.setText("1370000");
        address.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        phone.setText("13700001001");
        ((EditText) address.findViewById(R.id.ced_daddress_detailaddress)).setText("科技园1栋101");
        address.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "下单成功！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = post("MyOrders", token).getJSONArray("data").getJSONObject(0);
        // Saving marks the order for delivery ("1") and stores the name, phone and address
        // entered.
        assertEquals("1", saved.getString("distributioned"));
        assertEquals("张三 13700001001 科技园1栋101", saved.getString("dname") + " " + saved.getString("dmobile") + " "
                + saved.getString("daddress"));
    }

    @Test
    public void orderInfoIsThePlainListTheServerReads() throws Exception {
        // The menu is parsed straight from the MealList answer with Gson, so no home screen is
        // needed to build the page's intent.
        MealListModel menu = new Gson().fromJson(post("MealList", null, "deviceId", "d1", "mealType", "1").toString(),
                MealListModel.class);
        // Sets quantities on one meal in group 0 and one in group 2; the page must send only these
        // two, in group order.
        menu.data.get(0).datas.get(0).num = 2;
        menu.data.get(2).datas.get(1).num = 1;
        Intent intent = new Intent(app(), SureOrderActivity.class).putExtra("model", new ArrayList<>(List.of(menu.data.get(0),
                menu.data.get(2)))).putExtra("isZhongOrWan", "Z").putExtra("newPrice", "12.0").putExtra("deviceId", "d1")
                .putExtra("balanceMaxCtn", "5");
        SureOrderActivity order = Robolectric.buildActivity(SureOrderActivity.class, intent).setup().get();
        String sent = order.getOrderInfo();
        JSONArray info = new JSONArray(sent);
        assertEquals(2, info.length());
        JSONObject first = info.getJSONObject(0);
        assertEquals(menu.data.get(0).datas.get(0).mealId, first.getString("mealId"));
        // mealCtn and week must be JSON numbers, not strings; week is the group's week text parsed
        // as an int.
        assertEquals(2, first.get("mealCtn"));
        assertEquals(Integer.parseInt(menu.data.get(0).week), first.get("week"));
        // A second call returns the same text, so building the order info does not change the
        // page's state.
        assertEquals(sent, order.getOrderInfo());
    }
}
