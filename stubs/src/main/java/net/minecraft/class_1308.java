// Stand-in for the game's MobEntity (net.minecraft, real one in the game): a mob with goals that players can interact with.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        // goals are only set up on the server side, as in the game
        if (world != null && !world.field_9236) method_5959();
    }

    // createMobAttributes
    public static class_5132.class_5133 method_26828() { return new class_5132.class_5133(); }

    // initGoals
    protected void method_5959() {
    }

    // setPersistent
    public void method_5971() { this.persistent = true; }

    // cannotDespawn: persistent mobs stay
    public boolean method_17326() { return persistent; }

    // interact: a mob hands it to interactMob
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return method_5992(player, hand); }

    // interactMob
    protected class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
}
