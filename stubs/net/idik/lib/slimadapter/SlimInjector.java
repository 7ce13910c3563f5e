// Stand-in for the SlimAdapter library's item injector: written from this app's callers.
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public interface SlimInjector<T> {
    void onInject(T data, IViewInjector<?> injector);
}
