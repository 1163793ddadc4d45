// Stand-in for the game's ServerPlayerEntity (net.minecraft, real one in the game): a player on the server, recording what reached it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private int permissionLevel;
    public final class_3244 field_13987; // networkHandler
    public final List<class_8710> received = new ArrayList<>();
    // sent while the one client followed another player; handed over when it follows this one
    public final List<class_8710> undelivered = new ArrayList<>();

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.server = server;
        this.field_13987 = new class_3244(this);
    }

    public int getPermissionLevel() { return permissionLevel; }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    @Override
    public boolean method_5687(int level) { return permissionLevel >= level; }

    @Override
    public MinecraftServer method_5682() { return server; }

    // getServerWorld
    public class_3218 method_51469() { return (class_3218) method_37908(); }
}
