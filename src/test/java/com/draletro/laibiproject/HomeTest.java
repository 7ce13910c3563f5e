/*
 * Robolectric tests of the home tab and the store picker. openHome signs a user in, saves
 * coordinates at the first store, starts MainActivity and waits for the menu, price and limit to
 * arrive. The helpers then find rows in the fragment's adapter list, lay the list out so view
 * holders exist, and click a dish's add, reduce and count controls. The tests check the bottom
 * bar's count and total, the discount and stock caps, the intent sent to the confirm screen, and
 * how picking a store, or losing the one held, reloads the home tab.
 */
package com.draletro.laibiproject;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draletro.laibiproject.activity.EquipmentActivity;
import com.draletro.laibiproject.activity.SureOrderActivity;
import com.draletro.laibiproject.fragment.IndexFragment;
import com.draletro.laibiproject.model.MealListModel;
import com.draletro.laibiproject.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    /** The home tab of a signed-in user near the first store, once its menu has arrived. */
    static IndexFragment openHome(String phone) {
        signIn(phone);
        // These coordinates let the home tab choose the first store, whose name the first test
        // checks.
        PreferencesUtils.putString(app(), "lat", "22.676233");
        PreferencesUtils.putString(app(), "lng", "113.807100");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IndexFragment home = (IndexFragment) main.getSupportFragmentManager().getFragments().get(0);
        // All three values must be loaded before a test starts tapping, since the totals and the
        // caps rest on the menu, the price and the limit.
        waitFor(() -> home.getModelMenu() != null && home.getBalanceMaxCtn() > 0 && home.getNewPrice() > 0);
        return home;
    }

    /** The list row at the adapter position, laid out. */
    static View row(IndexFragment home, Object item) {
        // The adapter list mixes kinds of items: the boxed Integer 1 for the header, "date (week)"
        // strings for day titles, and dish beans. An item not in the list gives indexOf -1, and
        // the lookup then finds no holder.
        return row(home.requireView().findViewById(R.id.recycle_listindex), home.getMData().indexOf(item));
    }

    static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        // Robolectric does not lay out views by itself. Measuring into a fixed 480 by 800 box and
        // laying out binds the row scrolled to, so its holder can be found.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The first day of the menu with (or without) the discount. */
    static MealListModel.DataBean day(IndexFragment home, boolean discounted) {
        // A day with an empty foretasteId has no discount. The loop returns the first day whose
        // emptiness differs from the flag, so true picks the first discounted day.
        for (MealListModel.DataBean d : home.getModelMenu().data)
            if (d.foretasteId.isEmpty() != discounted) return d;
        throw new AssertionError("no such day");
    }

    static View dish(IndexFragment home, MealListModel.DataBean day, String name) {
        // The row is found again on each call because a tap can rebind the list, and a view taken
        // earlier may no longer show the dish.
        for (MealListModel.DataBean.DatasSBean b : day.datas) if (b.mealName.equals(name)) return row(home, b);
        throw new AssertionError("no dish " + name);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void tap(IndexFragment home, MealListModel.DataBean day, String name, int id, int times) {
        // Each pass looks the row up again before clicking, so repeated taps act on the current
        // holder.
        for (int i = 0; i < times; i++) dish(home, day, name).findViewById(id).performClick();
    }

    /** Chooses portions on the home tab and goes to the confirm screen. */
    static SureOrderActivity confirm(String phone, int plain, int discounted) {
        IndexFragment home = openHome(phone);
        tap(home, day(home, false), "红烧肉套餐", R.id.li_add, plain);
        tap(home, day(home, true), "番茄牛腩饭", R.id.li_add, discounted);
        home.requireView().findViewById(R.id.tv_bottom_goorder).performClick();
        return next(home.requireActivity(), SureOrderActivity.class);
    }

    @Test
    public void homeShowsStoreAndWeekAddsPortionsAndGoesToOrder() {
        IndexFragment home = openHome("13700000701");
        View root = home.requireView();
        assertEquals("宝安科技园网点", text(root, R.id.network_name));
        // The boxed 1 resolves to the header row of the adapter list.
        View header = row(home, 1);
        List<String> shown = texts(header);
        // The check lists the texts shown in the header so a failure shows what was there.
        assertTrue(shown.toString(), shown.containsAll(List.of("¥12.00", "¥15.00", "网点编号：SZ001", "深圳市宝安区科技园1栋")));
        assertTrue(((CheckBox) header.findViewById(R.id.cb_zhong)).isChecked());
        // The banner's first child is its own RecyclerView, which holds one page for each of the 2
        // banner images.
        RecyclerView banner = (RecyclerView) ((android.view.ViewGroup) header.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getItemCount());
        assertEquals(7, home.getModelMenu().data.size());
        MealListModel.DataBean plain = day(home, false), cheap = day(home, true);
        assertEquals("活动:¥6.00", text(row(home, cheap.reserveDate + " (" + cheap.weekName + ")"), R.id.tv_index_activity));

        // Adding 2, then 2 discounted, then removing 1 leaves 1 plain and 2 discounted portions, 3
        // in all. At ¥12 and the ¥6 activity price that is 12 + 2 × 6 = 24.00.
        tap(home, plain, "红烧肉套餐", R.id.li_add, 2);
        tap(home, cheap, "番茄牛腩饭", R.id.li_add, 2);
        tap(home, plain, "红烧肉套餐", R.id.li_reduce, 1);
        assertEquals("1", text(dish(home, plain, "红烧肉套餐"), R.id.tv_menu_num));
        assertEquals("已选3份，合计：", text(root, R.id.tv_bottom_num));
        assertEquals("24.00", text(root, R.id.tv_bottom_price));

        // Tapping the count opens a dialog that sets the count directly. Setting 3 gives 3 + 2 = 5
        // portions and 3 × 12 + 2 × 6 = 48.00.
        tap(home, plain, "红烧肉套餐", R.id.tv_menu_num, 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.ed_pop_text)).setText("3");
        popup.findViewById(R.id.tv_pop_ok).performClick();
        assertEquals("已选5份，合计：", text(root, R.id.tv_bottom_num));
        assertEquals("48.00", text(root, R.id.tv_bottom_price));

        root.findViewById(R.id.tv_bottom_goorder).performClick();
        Intent order = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals(SureOrderActivity.class.getName(), order.getComponent().getClassName());
        // The days sent under "model" follow the order in which they were chosen, plain day first.
        List<?> days = (List<?>) order.getSerializableExtra("model");
        assertEquals(List.of(plain.reserveDate, cheap.reserveDate), List.of(((MealListModel.DataBean) days.get(0)).reserveDate,
                ((MealListModel.DataBean) days.get(1)).reserveDate));
        assertEquals("d1", order.getStringExtra("deviceId"));
        // The limit sent along is "5", the same as the 5 portions chosen.
        assertEquals("5", order.getStringExtra("balanceMaxCtn"));
    }

    @Test
    public void portionsStopAtActivityLimitAndStock() {
        IndexFragment home = openHome("13700000702");
        View root = home.requireView();
        MealListModel.DataBean cheap = day(home, true);
        // On the discounted day, 2 portions of one dish and 2 of another ask for 4. The cap of 3
        // refuses the fourth, so the second dish stays at 1 and the total is 3 × 6 = 18.00.
        tap(home, cheap, "红烧肉套餐", R.id.li_add, 2);
        tap(home, cheap, "番茄牛腩饭", R.id.li_add, 2);
        assertEquals("该活动价您最多只能选择3份菜品！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(dish(home, cheap, "番茄牛腩饭"), R.id.tv_menu_num));
        assertEquals("已选3份，合计：", text(root, R.id.tv_bottom_num));
        assertEquals("18.00", text(root, R.id.tv_bottom_price));
        tap(home, cheap, "番茄牛腩饭", R.id.tv_menu_num, 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.ed_pop_text)).setText("2");
        // The toast is reset first, so the assertion after OK proves the dialog itself raised the
        // cap message again. Setting 2 would make 2 + 2 = 4, over the cap of 3.
        ShadowToast.reset();
        popup.findViewById(R.id.tv_pop_ok).performClick();
        assertEquals("该活动价您最多只能选择3份菜品！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(dish(home, cheap, "番茄牛腩饭"), R.id.tv_menu_num));

        // Switching from the checked cb_zhong period to cb_wan hides the bottom bar and loads
        // another menu, which is recognized by its first dish.
        row(home, 1).findViewById(R.id.cb_wan).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.li_bottom_getorder).getVisibility());
        waitFor(() -> home.getModelMenu().data.get(0).datas.get(0).mealName.equals("清蒸鱼套餐"));
        MealListModel.DataBean plain = day(home, false);
        View tofu = dish(home, plain, "麻婆豆腐饭");
        String left = text(tofu, R.id.tv_menu_havenum);
        // Every non-digit is stripped from the stock label, so a label such as "left 8" gives 8.
        int stock = Integer.parseInt(left.replaceAll("\\D", ""));
        assertTrue(left, stock > 0);
        // One tap past the stock must be refused, so the count ends at the stock itself.
        tap(home, plain, "麻婆豆腐饭", R.id.li_add, stock + 1);
        assertEquals(String.valueOf(stock), text(dish(home, plain, "麻婆豆腐饭"), R.id.tv_menu_num));
        assertEquals("已选" + stock + "份，合计：", text(root, R.id.tv_bottom_num));
    }

    @Test
    public void storeListSearchesAndPickedStoreReloadsHome() throws Exception {
        IndexFragment home = openHome("13700000801");
        row(home, 1).findViewById(R.id.li_index_shebei).performClick();
        EquipmentActivity stores = next(home.requireActivity(), EquipmentActivity.class);
        RecyclerView list = stores.findViewById(R.id.recycle_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The server reports distance in metres. The list shows kilometres with two decimals, so
        // 1234 m appears as "1.23km". Locale.ROOT keeps the decimal point a dot.
        double metres = post("IndexDeviceS", null, "lat", "22.676233", "lng", "113.807100").getJSONArray("data")
                .getJSONObject(0).getDouble("distance");
        View first = row(list, 0);
        assertEquals("网点编号：SZ001", text(first, R.id.tv_store_equipmentnum));
        assertEquals(String.format(java.util.Locale.ROOT, "%.2fkm", metres / 1000), text(first, R.id.tv_store_daohang));

        // Searching with an empty field shows a toast and sends no query.
        stores.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入网点编号或地址", ShadowToast.getTextOfLatestToast());
        ((EditText) stores.findViewById(R.id.ed_searchstore)).setText("南山");
        stores.findViewById(R.id.tv_search).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.li_store_shebei).performClick();
        // Picking a store closes the picker, and the home tab then reloads with that store's name,
        // menu and device id.
        assertTrue(stores.isFinishing());
        waitFor(() -> "南山网点".equals(text(home.requireView(), R.id.network_name)));
        waitFor(() -> home.getModelMenu().data.get(0).datas.get(0).mealName.equals("清蒸鱼套餐"));
        assertEquals("d3", home.getDeviceId());

        home.setDeviceId("d9"); // picked from a longer list that no longer holds it
        home.setDeviceIndex(3);
        // Index 3 is past the three stores, so the reload falls back to the first store, d1, and
        // its name.
        home.getDeviceData(true);
        waitFor(() -> "d1".equals(home.getDeviceId()));
        assertEquals("宝安科技园网点", text(home.requireView(), R.id.network_name));
    }

    @Test
    public void storeSearchDropsEmojiAndSpaces() {
        // The picker is started on its own here; only the search field's input filter is under
        // test.
        EquipmentActivity stores = Robolectric.buildActivity(EquipmentActivity.class).setup().get();
        EditText search = stores.findViewById(R.id.ed_searchstore);
        search.append("南");
        search.append(" ");
        // The space and the two symbol characters are dropped as they are appended; the first of
        // them also shows a toast. Only the two letters remain.
        search.append("\uD83D\uDE00");
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
        search.append("\u2600");
        search.append("山");
        assertEquals("南山", search.getText().toString());
    }
}
