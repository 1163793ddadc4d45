// Stand-in for Cobblemon's NPCEntity (the real one comes from the Cobblemon mod): a mob holding its NPC class, kept in saves and client copies.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.npc.NPCClass;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;

public class NPCEntity extends class_1314 {
    private NPCClass npc;

    public NPCEntity(class_1299<? extends NPCEntity> type, class_1937 world) {
        super(type, world);
    }

    public NPCEntity(class_1937 world) {
        this(CobblemonEntities.NPC, world);
    }

    public NPCClass getNpc() {
        return npc;
    }

    public void setNpc(NPCClass npc) {
        this.npc = npc;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (npc != null) nbt.method_10582("NPCClass", npc.getResourceIdentifier().toString());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // This stub makes a new NPCClass from the saved id, while Cobblemon looks the id up among
        // its loaded NPC classes.
        npc = nbt.method_10545("NPCClass") ? new NPCClass(class_2960.method_60654(nbt.method_10558("NPCClass"))) : null;
    }

    @Override
    public void copyStateFrom(class_1297 server) {
        super.copyStateFrom(server);
        if (server instanceof NPCEntity other) npc = other.npc;
    }
}
