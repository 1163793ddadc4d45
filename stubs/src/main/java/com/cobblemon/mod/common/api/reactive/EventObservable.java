// Stand-in for Cobblemon's event observable (the real one comes from the Cobblemon mod): subscribers called in priority order.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EventObservable<E> {
    private record Subscriber<E>(Priority priority, Function1<E, Unit> handler) {}

    private final List<Subscriber<E>> subscribers = new ArrayList<>();

    public void subscribe(Priority priority, Function1<E, Unit> handler) {
        subscribers.add(new Subscriber<>(priority, handler));
        subscribers.sort(Comparator.comparing(Subscriber::priority));
    }

    public void emit(E event) {
        for (Subscriber<E> subscriber : List.copyOf(subscribers)) subscriber.handler().invoke(event);
    }
}
