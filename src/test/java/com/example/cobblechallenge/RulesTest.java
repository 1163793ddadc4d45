/*
 * Unit tests for the pure rule classes, called directly with no host: shop purchase checks and
 * inventory room, daily bounty claims kept as bitmask receipts, draft reroll pricing and payment,
 * battle cleanup, per-player request rate gates, validation of leaderboard and point-data JSON,
 * and shop catalog paging. Each test feeds edge input (negative, zero, overflowing, malformed,
 * stale or wrapped) and checks either the result or the exact exception type. The json helper
 * splices two per-run random player UUIDs into compact fixtures, so the tests depend only on those
 * two identities and not on their values.
 */
package com.example.cobblechallenge;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.logic.BattleClosureRules;
import com.example.cobblechallenge.logic.DraftRerollRules;
import com.example.cobblechallenge.logic.FeatureRequestGate;
import com.example.cobblechallenge.logic.LeaderboardDocumentRules;
import com.example.cobblechallenge.network.PacketRequestGate;
import com.example.cobblechallenge.util.BountyClaimRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig.ShopItem;
import com.example.cobblechallenge.util.PointData;
import com.example.cobblechallenge.util.ShopCatalog;
import com.example.cobblechallenge.util.ShopPurchaseRules;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** The pure rules the Draft, Spire, co-op, shop, bounty and leaderboard jobs rest on. */
class RulesTest {
    private static final UUID A = UUID.randomUUID(), B = UUID.randomUUID();
    /**
     * Nanosecond units, matching the timestamps the gates take: MS is one millisecond, SECOND one
     * second.
     */
    private static final long MS = 1_000_000L, SECOND = 1_000_000_000L;

    /** JSON with ' for ", @ for player A's UUID and # for B's. */
    private static JsonElement json(String text) {
        // Turning ' into " lets fixtures skip escaping; @ and # become the full UUID strings
        // before parsing, so keys and values can name the players.
        return JsonParser.parseString(text.replace('\'', '"').replace("@", A.toString()).replace("#", B.toString()));
    }

    @Test
    void shopPurchaseRules() {
        assertTrue(ShopPurchaseRules.validItem(0, 1));
        assertFalse(ShopPurchaseRules.validItem(-1, 1) || ShopPurchaseRules.validItem(10, 0));
        assertTrue(ShopPurchaseRules.validReward(1, 2, 2));
        // The refused cases: first argument zero, second argument zero, and second argument
        // greater than the third.
        assertFalse(ShopPurchaseRules.validReward(0, 1, 1) || ShopPurchaseRules.validReward(5, 0, 1) || ShopPurchaseRules.validReward(5, 3, 2));
        // Merge room must cover the whole quantity unless a slot is empty.
        assertTrue(ShopPurchaseRules.hasRoom(false, 16, 16));
        assertFalse(ShopPurchaseRules.hasRoom(false, 15, 16));
        assertTrue(ShopPurchaseRules.hasRoom(true, 0, 64));
        // A zero quantity is refused even when a slot is empty.
        assertFalse(ShopPurchaseRules.hasRoom(true, 100, 0));
    }

    @Test
    void bountyClaimRules() {
        String day = "2024-05-01";
        // With no receipt, claiming slot 0 gives mask 1 (bit 0) for that day and pays the 150
        // reward.
        BountyClaimRules.Claim first = BountyClaimRules.plan(null, day, 0, 150, 0);
        assertEquals(new PointData.BountyReceipt(day, 1), first.receipt());
        assertEquals(150, first.points());
        // The same slot on the same day is already in the mask, so the plan is null and nothing is
        // paid.
        assertNull(BountyClaimRules.plan(first.receipt(), day, 0, 150, 0));
        // Legacy mask 2 already has bit 1 set, so slot 1 counts as claimed.
        assertNull(BountyClaimRules.plan(null, day, 1, 150, 2)); // claimed under the legacy mask
        // The last open slot adds the 2000 bonus; yesterday's receipt counts as no claims.
        BountyClaimRules.Claim last = BountyClaimRules.plan(new PointData.BountyReceipt(day, 3), day, 2, 150, 0);
        // Mask 3 (slots 0 and 1) plus slot 2 gives 7, every slot, so 150 plus the 2000 bonus makes
        // 2150.
        assertEquals(7, last.receipt().mask());
        assertEquals(2150, last.points());
        // The receipt is from the day before, so its mask is dropped and only bit 2 (value 4) is
        // set.
        assertEquals(1 << 2, BountyClaimRules.plan(new PointData.BountyReceipt("2024-04-30", 3), day, 2, 150, 0).receipt().mask());
        assertEquals(0, BountyClaimRules.mask(new PointData.BountyReceipt("2024-04-30", 3), day));
        // Refusals in order: an unparseable day, slot 3 outside 0 to 2, a zero reward, and legacy
        // mask 8 outside the three bits.
        assertThrows(DateTimeParseException.class, () -> BountyClaimRules.plan(null, "May 1st", 0, 150, 0));
        assertThrows(IllegalArgumentException.class, () -> BountyClaimRules.plan(null, day, 3, 150, 0));
        assertThrows(IllegalArgumentException.class, () -> BountyClaimRules.plan(null, day, 0, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> BountyClaimRules.plan(null, day, 0, 150, 8));
        // Legacy mask 3 plus slot 2 completes the day, and MAX_VALUE plus the 2000 bonus
        // overflows, so exact arithmetic throws.
        assertThrows(ArithmeticException.class, () -> BountyClaimRules.plan(null, day, 2, Integer.MAX_VALUE, 3));
    }

    @Test
    void draftRerollRules() {
        // The price doubles per reroll: 100 times 2^3 is 800; a negative count clamps to the base,
        // and a negative base gives 0.
        assertEquals(800, DraftRerollRules.price(100, 3));
        assertEquals(100, DraftRerollRules.price(100, -2));
        assertEquals(0, DraftRerollRules.price(-10, 5));
        // Results past int range saturate at MAX_VALUE: 2^30 times 2 and 1 times 2^31 both
        // overflow, while 1 times 2^30 fits exactly.
        assertEquals(Integer.MAX_VALUE, DraftRerollRules.price(1 << 30, 1));
        assertEquals(Integer.MAX_VALUE, DraftRerollRules.price(1, 31));
        assertEquals(1 << 30, DraftRerollRules.price(1, 30));

        // priceRepresentable is false where price would have to clamp or saturate: an overflowing
        // result, a negative base, or a negative count with a nonzero base; a zero base with count
        // -1 still passes.
        assertTrue(DraftRerollRules.priceRepresentable(0, -1));
        assertTrue(DraftRerollRules.priceRepresentable(1, 30));
        assertFalse(DraftRerollRules.priceRepresentable(1, 31));
        assertFalse(DraftRerollRules.priceRepresentable(1 << 30, 1));
        assertFalse(DraftRerollRules.priceRepresentable(-1, 0));
        assertFalse(DraftRerollRules.priceRepresentable(50, -1));

        // Paying needs the first flag set, the balance at least the price, and the third and
        // fourth arguments equal; -1 for both is refused even with 500 available.
        assertTrue(DraftRerollRules.canPay(true, 100, 100, 100));
        assertFalse(DraftRerollRules.canPay(false, 100, 100, 100));
        assertFalse(DraftRerollRules.canPay(true, 99, 100, 100));
        assertFalse(DraftRerollRules.canPay(true, 500, 100, 50)); // a stale price
        assertFalse(DraftRerollRules.canPay(true, 500, -1, -1));
    }

    @Test
    void battleClosureRules() {
        UUID battle = UUID.randomUUID();
        // Cleanup is allowed with no recorded battle, or with the same battle and the flag set; a
        // different battle, a cleared flag or a null battle refuses it.
        assertTrue(BattleClosureRules.canClean(battle, null, false));
        assertTrue(BattleClosureRules.canClean(battle, battle, true));
        assertFalse(BattleClosureRules.canClean(battle, battle, false));
        assertFalse(BattleClosureRules.canClean(battle, UUID.randomUUID(), true));
        assertFalse(BattleClosureRules.canClean(null, null, true));
    }

    @Test
    void featureRequestGate() {
        FeatureRequestGate gate = new FeatureRequestGate();
        // The first request for a player and feature passes; another at 200 ms is refused, while
        // one at 250 ms passes.
        assertTrue(gate.allow(A, "weekly", 0));
        assertFalse(gate.allow(A, "weekly", 200 * MS));
        assertTrue(gate.allow(A, "weekly", 250 * MS)); // the refusal did not move the window
        // Windows are kept per player and per feature, so other features and player B are not
        // slowed by A's "weekly".
        assertTrue(gate.allow(A, "history", 260 * MS));
        assertTrue(gate.allow(B, "weekly", 260 * MS));
        // A nanosecond counter that wraps still measures the gap.
        assertTrue(gate.allow(B, "admin", Long.MAX_VALUE - 100 * MS));
        // The counter wraps here: in wrapping subtraction the gap is 200 ms plus 1 ns, so this
        // call is refused, and 100 ms later the gap is about 300 ms and passes.
        assertFalse(gate.allow(B, "admin", Long.MIN_VALUE + 100 * MS));
        assertTrue(gate.allow(B, "admin", Long.MIN_VALUE + 200 * MS));
        gate.disconnect(A);
        assertTrue(gate.allow(A, "weekly", 260 * MS));
        // Only named features are accepted; "shop" and null throw instead of returning false.
        assertThrows(IllegalArgumentException.class, () -> gate.allow(A, "shop", 0));
        assertThrows(IllegalArgumentException.class, () -> gate.allow(A, null, 0));
    }

    @Test
    void packetRequestGate() {
        PacketRequestGate gate = new PacketRequestGate();
        // Twelve purchases inside one second pass and the thirteenth at SECOND - 1 is refused; at
        // SECOND the window has moved and a purchase passes again.
        for (int i = 0; i < 12; i++) assertTrue(gate.allow(A, PacketRequestGate.Group.PURCHASE, i));
        assertFalse(gate.allow(A, PacketRequestGate.Group.PURCHASE, SECOND - 1));
        assertTrue(gate.allow(A, PacketRequestGate.Group.LEADERBOARD, 100));
        assertTrue(gate.allow(B, PacketRequestGate.Group.PURCHASE, 100));
        assertTrue(gate.allow(A, PacketRequestGate.Group.PURCHASE, SECOND));
        // The Spire group allows eight at a single instant and refuses the ninth.
        for (int i = 0; i < 8; i++) assertTrue(gate.allow(B, PacketRequestGate.Group.SPIRE, 0));
        assertFalse(gate.allow(B, PacketRequestGate.Group.SPIRE, 0));
        // One slow-down notice a second; a refused one keeps the last allowed time.
        assertTrue(gate.notify(A, 0));
        assertFalse(gate.notify(A, SECOND / 2));
        assertTrue(gate.notify(B, SECOND / 2));
        assertTrue(gate.notify(A, SECOND));
        // Disconnect clears B's counters and notice time, so both pass straight away.
        gate.disconnect(B);
        assertTrue(gate.allow(B, PacketRequestGate.Group.SPIRE, 0));
        assertTrue(gate.notify(B, SECOND));
    }

    @Test
    void leaderboardDocumentRules() {
        // Boards are keyed by level: 50 and 100 are accepted, while 40, 55 and 110 are refused.
        var boards = LeaderboardDocumentRules.challenge(json("{'50':[{'uuid':'@','name':'Ash','streak':3}],'100':[]}"));
        assertEquals("Ash", boards.get(50).get(0).name);
        // Other refusals: a null board, a blank name, a negative streak, one UUID twice on a
        // board, a malformed UUID, and a root that is not an object.
        for (String bad : new String[] {"{'40':[]}", "{'55':[]}", "{'110':[]}", "{'50':null}",
                "{'50':[{'uuid':'@','name':' ','streak':1}]}",
                "{'50':[{'uuid':'@','name':'Ash','streak':-1}]}",
                "{'50':[{'uuid':'@','name':'Ash','streak':1},{'uuid':'@','name':'Ash2','streak':2}]}",
                "{'50':[{'uuid':'nope','name':'Ash','streak':1}]}", "[]"})
            assertThrows(IllegalArgumentException.class, () -> LeaderboardDocumentRules.challenge(json(bad)), bad);

        assertEquals(7, LeaderboardDocumentRules.spire(json("{'@':7}")).get(A));
        // Floors must be non-negative JSON numbers; a string throws IllegalArgumentException,
        // while a fraction or a value past int range fails the exact int conversion with
        // ArithmeticException.
        assertThrows(IllegalArgumentException.class, () -> LeaderboardDocumentRules.spire(json("{'@':-1}")));
        assertThrows(IllegalArgumentException.class, () -> LeaderboardDocumentRules.spire(json("{'@':'7'}")));
        assertThrows(ArithmeticException.class, () -> LeaderboardDocumentRules.spire(json("{'@':1.5}")));
        assertThrows(ArithmeticException.class, () -> LeaderboardDocumentRules.spire(json("{'@':3000000000}")));

        assertEquals("Champion", LeaderboardDocumentRules.titles(json("{'@':'Champion'}")).get(A));
        // Titles must not be blank or longer than 64 characters, and a null document is refused.
        assertThrows(IllegalArgumentException.class, () -> LeaderboardDocumentRules.titles(json("{'@':' '}")));
        assertThrows(IllegalArgumentException.class, () -> LeaderboardDocumentRules.titles(json("{'@':'" + "x".repeat(65) + "'}")));
        assertThrows(IllegalArgumentException.class, () -> LeaderboardDocumentRules.titles(null));
    }

    @Test
    void pointDataDecode() {
        // A bare UUID-to-number object is the legacy form; it decodes as version 2 with empty
        // receipt maps.
        PointData.Document legacy = PointData.decode(json("{'@':40}"));
        assertEquals(2, legacy.version());
        assertEquals(40, legacy.balances().get(A));
        assertTrue(legacy.draftReceipts().isEmpty() && legacy.bountyReceipts().isEmpty());

        PointData.Document v2 = PointData.decode(json("{'version':2,'balances':{'@':5},'draftReceipts':{'@':{'session':'#','count':2}},'bountyReceipts':{'@':{'day':'2024-05-01','mask':3}}}"));
        assertEquals(new PointData.Receipt(B, 2), v2.draftReceipts().get(A));
        assertEquals(new PointData.BountyReceipt("2024-05-01", 3), v2.bountyReceipts().get(A));
        // bountyReceipts may be left out, but an explicit null is refused below.
        assertTrue(PointData.decode(json("{'version':2,'balances':{},'draftReceipts':{}}")).bountyReceipts().isEmpty());

        // Refusals: a negative or string balance, version 3, missing balances or draftReceipts,
        // null bountyReceipts, a draft count of 0 or one given as a string, and bounty mask 8.
        for (String bad : new String[] {"{'@':-1}", "{'@':'5'}", "{'version':3,'balances':{},'draftReceipts':{}}",
                "{'version':2,'draftReceipts':{}}", "{'version':2,'balances':{}}",
                "{'version':2,'balances':{},'draftReceipts':{},'bountyReceipts':null}",
                "{'version':2,'balances':{},'draftReceipts':{'@':{'session':'#','count':0}}}",
                "{'version':2,'balances':{},'draftReceipts':{'@':{'session':'#','count':'2'}}}",
                "{'version':2,'balances':{},'draftReceipts':{},'bountyReceipts':{'@':{'day':'2024-05-01','mask':8}}}", "[]"})
            assertThrows(IllegalArgumentException.class, () -> PointData.decode(json(bad)), bad);
        assertThrows(ArithmeticException.class, () -> PointData.decode(json("{'@':1.5}")));
        assertThrows(DateTimeParseException.class, () -> PointData.decode(json(
                "{'version':2,'balances':{},'draftReceipts':{},'bountyReceipts':{'@':{'day':'yesterday','mask':1}}}")));
    }

    @Test
    void shopCatalogPages() {
        List<ShopItem> catalog = new ArrayList<>();
        // 25 items in "balls" plus one with no category.
        for (int i = 0; i < 25; i++) catalog.add(new ShopItem("minecraft:item" + i, "Item " + i, null, 10, 1, "balls"));
        catalog.add(new ShopItem("minecraft:other", "Other", null, 10, 1, null));
        // Pages hold 12 items, so 25 items make pages 0 to 2; index 7 clamps to the last page,
        // which holds only item 24.
        ShopCatalog.Page last = ShopCatalog.page(catalog, "balls", 7);
        assertEquals(2, last.index());
        assertEquals(3, last.count());
        assertEquals(List.of(catalog.get(24)), last.items());
        // A negative index clamps to page 0, which holds the first 12 items.
        ShopCatalog.Page first = ShopCatalog.page(catalog, "balls", -3);
        assertEquals(0, first.index());
        assertEquals(catalog.subList(0, 12), first.items());
        // The uncategorized item appears under "misc".
        assertEquals(List.of(catalog.get(25)), ShopCatalog.page(catalog, "misc", 0).items());
        // A category with no items still reports one empty page at index 0.
        ShopCatalog.Page empty = ShopCatalog.page(catalog, "berries", 2);
        assertEquals(0, empty.index());
        assertEquals(1, empty.count());
        assertTrue(empty.items().isEmpty());
    }
}
