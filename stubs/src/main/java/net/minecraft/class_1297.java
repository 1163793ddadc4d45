// Stand-in for the game's Entity (net.minecraft, real one in the game): an entity with id, UUID, position, box, name and tracked data.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static int nextId = 1;
    /**
     * Every entity returns this one shared registry manager, where Minecraft's entities return
     * their world's.
     */
    private static final class_5455 REGISTRIES = new class_5455() {};

    private final class_1299<?> type;
    private final class_1937 world;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_2561 customName;
    private boolean customNameVisible, invulnerable, invisible, noGravity, silent, removed;
    protected final class_2945 field_6011;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        this.method_5693(builder);
        this.field_6011 = builder.method_56608();
    }

    // initDataTracker
    protected void method_5693(class_2945.class_9222 builder) {
    }

    // getType
    public class_1299<?> method_5864() { return type; }

    // getId / setId
    public int method_5628() { return id; }

    public void method_5838(int id) { this.id = id; }

    // getUuid / setUuid / getUuidAsString
    public UUID method_5667() { return uuid; }

    public void method_5826(UUID uuid) { this.uuid = uuid; }

    public String method_5845() { return uuid.toString(); }

    // getName: the custom name, else the type's translated name
    public class_2561 method_5477() {
        if (customName != null) return customName;
        class_2960 typeId = class_7923.field_41177.method_10221(type);
        return typeId == null ? class_2561.method_43470("entity") : class_2561.method_43471("entity." + typeId.method_12836() + "." + typeId.method_12832());
    }

    // getNameForScoreboard
    public String method_5820() { return method_5845(); }

    public class_2561 method_5797() { return customName; }

    public boolean method_16914() { return customName != null; }

    public void method_5665(class_2561 name) { this.customName = name; }

    public void method_5880(boolean visible) { this.customNameVisible = visible; }

    // setInvulnerable / isInvulnerable
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean method_5655() { return invulnerable; }

    // setInvisible, setNoGravity, setSilent
    public void method_5648(boolean invisible) { this.invisible = invisible; }

    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    public void method_5803(boolean silent) { this.silent = silent; }

    // refreshPositionAndAngles
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    // getYaw
    public float method_36454() { return yaw; }

    // getPos
    public class_243 method_19538() { return new class_243(x, y, z); }

    // getBlockPos
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    // getBoundingBox: the type's width and height around the feet position
    public class_238 method_5829() {
        double half = type.dimensions.field_18067 / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.dimensions.field_18068, z + half);
    }

    // getWorld
    public class_1937 method_37908() { return world; }

    // getServer (null on the client)
    public MinecraftServer method_5682() { return world.method_8503(); }

    // getRegistryManager
    public class_5455 method_56673() { return REGISTRIES; }

    // squaredDistanceTo
    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // isAlive
    public boolean method_5805() { return !removed; }

    // isRemoved
    public boolean method_31481() { return removed; }

    // discard
    public void method_31472() {
        removed = true;
        world.removeEntity(this);
    }

    // hasPermissionLevel: plain entities have level 0
    public boolean method_5687(int level) { return level <= 0; }

    // tick: nothing moves in the stand-in world
    public void method_5773() {
    }

    // interact: entities ignore it unless a subclass handles it
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    // isPushable
    public boolean method_5810() { return false; }

    // damage
    public boolean method_5643(class_1282 source, float amount) { return false; }

    // pushAwayFrom: no physics in the stand-in world
    public void method_5697(class_1297 other) {
    }

    // writeCustomDataToNbt / readCustomDataFromNbt: the subclass's own saved data
    protected void method_5652(class_2487 nbt) {
    }

    protected void method_5749(class_2487 nbt) {
    }

    // writeNbt: type id, UUID, position, rotation, name and flags, then the subclass's data
    public class_2487 method_5647(class_2487 nbt) {
        // Unlike Minecraft's writeNbt, this writes the type id, keeps position and rotation under
        // separate X, Y, Z, Yaw and Pitch keys rather than Pos and Rotation lists, and saves no
        // motion, fire or air.
        nbt.method_10582("id", String.valueOf(class_7923.field_41177.method_10221(type)));
        nbt.method_25927("UUID", uuid);
        nbt.method_10549("X", x);
        nbt.method_10549("Y", y);
        nbt.method_10549("Z", z);
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        // The custom name is saved here, and read back in readNbt, as plain text, where Minecraft
        // stores a serialized text component.
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        nbt.method_10556("CustomNameVisible", customNameVisible);
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_10556("Invisible", invisible);
        nbt.method_10556("NoGravity", noGravity);
        nbt.method_10556("Silent", silent);
        method_5652(nbt);
        return nbt;
    }

    // readNbt
    public void method_5651(class_2487 nbt) {
        if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
        method_5808(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"), nbt.method_10583("Yaw"), nbt.method_10583("Pitch"));
        customName = nbt.method_10545("CustomName") ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
        customNameVisible = nbt.method_10577("CustomNameVisible");
        invulnerable = nbt.method_10577("Invulnerable");
        invisible = nbt.method_10577("Invisible");
        noGravity = nbt.method_10577("NoGravity");
        silent = nbt.method_10577("Silent");
        method_5749(nbt);
    }

    // the client mirror's copy takes the server entity's state
    public void copyStateFrom(class_1297 server) {
        uuid = server.uuid;
        method_5808(server.x, server.y, server.z, server.yaw, server.pitch);
        customName = server.customName;
        customNameVisible = server.customNameVisible;
        invulnerable = server.invulnerable;
        invisible = server.invisible;
        noGravity = server.noGravity;
        silent = server.silent;
        field_6011.copyFrom(server.field_6011);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
