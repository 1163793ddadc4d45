// Stand-in for the game's LookAtEntityGoal (net.minecraft, real one in the game): a mob looks at nearby entities of a class.
package net.minecraft;

public class class_1361 extends class_1352 {
    protected final class_1308 mob;
    protected final Class<? extends class_1309> targetType;
    protected final float range;

    public class_1361(class_1308 mob, Class<? extends class_1309> targetType, float range) {
        this.mob = mob;
        this.targetType = targetType;
        this.range = range;
    }
}
