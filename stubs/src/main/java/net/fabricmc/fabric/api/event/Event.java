// Stand-in for Fabric API's Event (the real one comes from Fabric API): listeners and the invoker that calls them.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() { return invoker; }

    public abstract void register(T listener);
}
