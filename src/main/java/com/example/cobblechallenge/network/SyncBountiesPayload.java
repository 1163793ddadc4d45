/*
 * Mirrors a list of BountyRecord objects across the connection: write emits a count and then, for
 * each record, the type name, param, target, progress and the completed and claimed flags. The
 * buffer constructor rebuilds every record from the same sequence, so write and readList must
 * change together.
 */
package com.example.cobblechallenge.network;

import com.example.cobblechallenge.logic.BountyRecord;
import com.example.cobblechallenge.logic.BountyType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncBountiesPayload(List<BountyRecord> bounties) implements class_8710 {

    public static final class_8710.class_9154<SyncBountiesPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_bounties"));

    public static final class_9139<class_9129, SyncBountiesPayload> CODEC =
            class_9139.method_56438(SyncBountiesPayload::write, SyncBountiesPayload::new);

    public SyncBountiesPayload(class_9129 buf) {
        this(readList(buf));
    }

    private static List<BountyRecord> readList(class_9129 buf) {
        int size = buf.readInt();
        List<BountyRecord> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // type is restored with BountyType.valueOf, so a name missing from the receiver's enum
            // throws IllegalArgumentException and decoding stops there.
            BountyRecord rec = new BountyRecord(
                    BountyType.valueOf(buf.method_19772()),
                    buf.method_19772(),
                    buf.readInt()
            );
            // progress, completed and claimed are not constructor arguments, so they are assigned
            // to the new record after it is built.
            rec.progress = buf.readInt();
            rec.completed = buf.readBoolean();
            rec.claimed = buf.readBoolean();
            list.add(rec);
        }
        return list;
    }

    public void write(class_9129 buf) {
        buf.method_53002(bounties.size());
        for (BountyRecord b : bounties) {
            buf.method_10814(b.type.name());
            // A null param is written as an empty string, so the receiver sees an empty string
            // rather than null.
            buf.method_10814(b.param == null ? "" : b.param);
            buf.method_53002(b.target);
            buf.method_53002(b.progress);
            buf.method_52964(b.completed);
            buf.method_52964(b.claimed);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
