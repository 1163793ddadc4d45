// Stand-in for the game's MinecraftClient (net.minecraft, real one in the game): the one client with its screen, player and world.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041(427, 240);
    private final class_1144 soundManager = new class_1144();
    private class_634 networkHandler;
    private class_3222 serverPlayer;
    private double mouseX = -1, mouseY = -1;

    private class_310() {
        loadLanguage();
    }

    public static class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_1144 method_1483() { return soundManager; }

    public class_1041 method_22683() { return window; }

    public class_634 method_1562() { return networkHandler; }

    @Override
    public void execute(Runnable task) { task.run(); }

    // --- driven by the example host and the tests ---

    /**
     * Becomes this player's client: a client mirror of its world and a client player, no screen; then what the server
     * sent the player while the client followed another reaches it, in order.
     */
    public void connect(class_3222 player) {
        method_1507(null);
        serverPlayer = player;
        field_1687 = new class_638(player.method_51469());
        field_1724 = new class_746(field_1687, player);
        networkHandler = new class_634();
        field_1687.sync();
        List<class_8710> waiting = new ArrayList<>(player.undelivered);
        player.undelivered.clear();
        waiting.forEach(ClientPlayNetworking::deliverToClient);
    }

    public void disconnect() {
        if (networkHandler != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        method_1507(null);
        field_1724 = null;
        field_1687 = null;
        networkHandler = null;
        serverPlayer = null;
    }

    public void tick() {
        if (field_1687 != null) field_1687.sync();
        if (field_1724 != null && serverPlayer != null) field_1724.copyStateFrom(serverPlayer);
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the HUD, then the open screen on top; what was drawn, one line a text, texture or item. */
    public List<String> render() {
        class_332 context = new class_332(this, new class_4597.class_4598());
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
        if (field_1755 != null) field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0f);
        return context.drawn();
    }

    public List<String> renderHud() {
        class_332 context = new class_332(this, new class_4597.class_4598());
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
        return context.drawn();
    }

    /** The widgets of the open screen that can be clicked, in order. */
    public List<class_339> buttons() {
        List<class_339> widgets = new ArrayList<>();
        if (field_1755 == null) return widgets;
        for (class_364 child : field_1755.method_25396())
            if (child instanceof class_339 widget && widget.field_22764) widgets.add(widget);
        return widgets;
    }

    /** Clicks the widget's centre; the screen may lay out in its own units, so screen units map to window units. */
    public boolean click(class_339 widget) {
        class_437 screen = field_1755;
        if (screen == null) return false;
        double sx = (double) window.method_4486() / screen.field_22789;
        double sy = (double) window.method_4502() / screen.field_22790;
        return clickAt((widget.method_46426() + widget.field_22758 / 2.0) * sx, (widget.method_46427() + widget.field_22759 / 2.0) * sy);
    }

    /** Where the middle of the first text the open screen draws that contains this one lands, in window units; null when none. */
    public double[] textAt(String text) {
        if (field_1755 == null) return null;
        class_4597.class_4598 frame = new class_4597.class_4598();
        field_1755.method_25394(new class_332(this, frame), (int) mouseX, (int) mouseY, 0f);
        return frame.find(text);
    }

    /** Presses and releases the mouse at this point of the window, as a player's click does. */
    public boolean clickAt(double x, double y) {
        class_437 screen = field_1755;
        if (screen == null) return false;
        mouseX = x;
        mouseY = y;
        return ClientPlayNetworking.input(() -> {
            boolean handled = screen.method_25402(mouseX, mouseY, 0);
            screen.method_25406(mouseX, mouseY, 0);
            return handled;
        });
    }

    /** Types into the focused text field, or the first one. */
    public boolean type(String text) {
        if (field_1755 == null) return false;
        class_342 target = null;
        for (class_364 child : field_1755.method_25396()) {
            if (child instanceof class_342 field && (target == null || field.method_25370())) target = field;
        }
        if (target == null) return false;
        target.method_1867(text);
        return true;
    }

    /** As the game's language manager: assets/NAMESPACE/lang/en_us.json of every namespace on the class path. */
    private static void loadLanguage() {
        try {
            for (URL url : Collections.list(class_310.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // opened for an earlier namespace
                    }
                }
                try (Stream<Path> namespaces = Files.list(Path.of(uri))) {
                    for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        try (Reader reader = Files.newBufferedReader(lang, StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                                class_2561.LANG.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
