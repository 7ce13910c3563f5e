// Stand-in for the SlimAdapter library's RecyclerView adapter: written from this app's callers; picks the injector by the item's class.
package net.idik.lib.slimadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder> {
    private final List<Integer> layouts = new ArrayList<>();
    private final List<SlimInjector<Object>> injectors = new ArrayList<>();
    private final List<Class<?>> types = new ArrayList<>();
    private final Map<Class<?>, Integer> typeCache = new HashMap<>();
    private List<?> data;

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        layouts.add(layoutRes);
        injectors.add((SlimInjector<Object>) injector);
        types.add(typeOf(injector.getClass()));
        typeCache.clear();
        return this;
    }

    // The item type: the injector's SlimInjector<X> argument, else the typed onInject of a compiled lambda; null if erased.
    private static Class<?> typeOf(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == SlimInjector.class) {
                    Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (a instanceof ParameterizedType) a = ((ParameterizedType) a).getRawType();
                    if (a instanceof Class) return (Class<?>) a;
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("onInject") && !m.isBridge() && m.getParameterCount() == 2
                        && m.getParameterTypes()[0] != Object.class) return m.getParameterTypes()[0];
            }
        }
        return null;
    }

    public SlimAdapter attachTo(RecyclerView... recyclerViews) {
        for (RecyclerView rv : recyclerViews) rv.setAdapter(this);
        return this;
    }

    public SlimAdapter updateData(List<?> data) {
        // Only the list is stored here. The library's updateData also notifies the adapter that
        // its data changed, so attached lists redraw. This stub notifies nothing.
        this.data = data;
        return this;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        Class<?> c = item == null ? null : item.getClass();
        Integer cached = typeCache.get(c);
        if (cached != null) return cached;
        int found = -1;
        if (c != null) {
            found = types.indexOf(c);
            for (int i = 0; found < 0 && i < types.size(); i++) {
                if (types.get(i) != null && types.get(i).isAssignableFrom(c)) found = i;
            }
        }
        if (found < 0) found = types.indexOf(null);
        if (found < 0) throw new IllegalStateException("No injector registered for " + c);
        typeCache.put(c, found);
        return found;
    }

    @NonNull
    @Override
    public SlimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        return new SlimViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SlimViewHolder holder, int position) {
        injectors.get(holder.getItemViewType()).onInject(getItem(position), holder.injector);
    }

    public static class SlimViewHolder extends RecyclerView.ViewHolder {
        final DefaultViewInjector injector;

        SlimViewHolder(View itemView) {
            super(itemView);
            injector = new DefaultViewInjector(itemView);
        }
    }
}
