package com.example.cobblechallenge.entity;

import com.example.cobblechallenge.logic.BattleHandler;
import com.example.cobblechallenge.util.DialogueManager;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Challenge NPC. The client opens the challenge screen on its own copy, so the fixed level and the
 * master and temporary flags are tracked data; a master NPC starts the Master battle on the server.
 */
public class ChallengeNpcEntity extends class_1314 {
    private static final class_2940<Integer> FIXED_LEVEL = class_2945.method_12791(ChallengeNpcEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> MASTER = class_2945.method_12791(ChallengeNpcEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TEMPORARY = class_2945.method_12791(ChallengeNpcEntity.class, class_2943.field_13323);

    public ChallengeNpcEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // 0 means the NPC offers every level.
        builder.method_56912(FIXED_LEVEL, 0);
        builder.method_56912(MASTER, false);
        builder.method_56912(TEMPORARY, false);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(1, new class_1361(this, class_1657.class, 8.0f));
    }

    public static class_5132.class_5133 createMobAttributes() {
        return class_1314.method_26828().method_26868(class_5134.field_23716, 20.0).method_26868(class_5134.field_23719, 0.2);
    }

    public int getFixedLevel() { return this.field_6011.method_12789(FIXED_LEVEL); }
    public void setFixedLevel(int level) { this.field_6011.method_12778(FIXED_LEVEL, level); }
    public boolean isMaster() { return this.field_6011.method_12789(MASTER); }
    public void setMaster(boolean master) { this.field_6011.method_12778(MASTER, master); }
    public boolean isTemporary() { return this.field_6011.method_12789(TEMPORARY); }
    public void setTemporary(boolean temporary) { this.field_6011.method_12778(TEMPORARY, temporary); }

    public void showDialogue(String message, int ticks) {
        DialogueManager.showDialogue(this, message, ticks);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // A placed NPC keeps its level across a world save and load.
        nbt.method_10569("FixedLevel", getFixedLevel());
        nbt.method_10556("Master", isMaster());
        nbt.method_10556("Temporary", isTemporary());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        setFixedLevel(nbt.method_10550("FixedLevel"));
        setMaster(nbt.method_10577("Master"));
        setTemporary(nbt.method_10577("Temporary"));
        // A temporary NPC belongs to an event that does not survive a restart, so it does not come back.
        if (isTemporary()) method_31472();
    }

    /**
     * Only a server main-hand click on a master NPC is handled here; other challenge NPCs open
     * their screen on the client.
     */
    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (this.method_37908().field_9236 || hand != class_1268.field_5808 || !isMaster()) {
            return super.method_5992(player, hand);
        }
        if (player instanceof class_3222 sp) {
            BattleHandler.startMasterBattle(sp, this);
        }
        return class_1269.field_5812;
    }

    @Override
    public boolean method_5655() { return true; }

    @Override
    public boolean method_17326() { return true; }
}
