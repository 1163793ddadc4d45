/*
 * Decodes the points file into a version-2 document of balances, Draft receipts and bounty
 * receipts, and throws on anything malformed instead of repairing it. It accepts either a
 * versioned object or a legacy flat map from player UUID to points. A legacy map becomes a
 * version-2 document with no receipts. Numbers are checked both on the raw JSON through exactInt
 * and on the typed maps Gson builds.
 */
package com.example.cobblechallenge.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Small hardened model for point balances plus Draft and bounty claim receipts. */
public final class PointData {
    public record Receipt(UUID session, int count) {}
    public record BountyReceipt(String day, int mask) {}
    public record Document(int version, Map<UUID, Integer> balances,
        Map<UUID, Receipt> draftReceipts, Map<UUID, BountyReceipt> bountyReceipts) {
        /**
         * Callers without bounty receipts get an empty, mutable map.
         */
        public Document(int version, Map<UUID, Integer> balances, Map<UUID, Receipt> draftReceipts) {
            this(version, balances, draftReceipts, new HashMap<>());
        }
    }
    private PointData() {}

    public static Document decode(JsonElement json) {
        if (json == null || !json.isJsonObject()) throw new IllegalArgumentException("Invalid point data");
        JsonObject object = json.getAsJsonObject();
        // The presence of a version key picks the shape: a versioned file keeps balances under
        // balances, and a legacy file is itself the balance map.
        JsonObject balances = object.has("version") ? object.getAsJsonObject("balances") : object;
        if (balances == null) throw new IllegalArgumentException("Missing point balances");
        for (Map.Entry<String, JsonElement> entry : balances.entrySet()) {
            if (exactInt(entry.getValue()) < 0) throw new IllegalArgumentException("Invalid point balance");
        }

        if (object.has("version") && exactInt(object.get("version")) != 2) {
            throw new IllegalArgumentException("Unsupported point ledger");
        }
        Gson gson = new Gson();
        Document document;
        if (object.has("version")) {
            document = gson.fromJson(json, Document.class);
            if (document.version() != 2 || document.balances() == null || document.draftReceipts() == null) {
                throw new IllegalArgumentException("Unsupported point ledger");
            }
            // A file with no bountyReceipts key gets an empty map, but a key that is present with
            // a null value is rejected.
            if (document.bountyReceipts() == null) {
                if (object.has("bountyReceipts")) {
                    throw new IllegalArgumentException("Invalid bounty receipts");
                }
                document = new Document(2, document.balances(), document.draftReceipts(), new HashMap<>());
            }
        } else {
            Map<UUID, Integer> legacy = gson.fromJson(json,
                new TypeToken<Map<UUID, Integer>>() {}.getType());
            document = new Document(2, legacy, new HashMap<>());
        }
        for (Map.Entry<UUID, Integer> entry : document.balances().entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue() < 0) {
                throw new IllegalArgumentException("Invalid point balance");
            }
        }
        for (Map.Entry<UUID, Receipt> entry : document.draftReceipts().entrySet()) {
            Receipt receipt = entry.getValue();
            if (entry.getKey() == null || receipt == null || receipt.session() == null || receipt.count() < 1) {
                throw new IllegalArgumentException("Invalid Draft receipt");
            }
            // Gson has already turned count into an int, so the raw value is read again to reject
            // fractional or out-of-range numbers.
            exactInt(object.getAsJsonObject("draftReceipts").getAsJsonObject(entry.getKey().toString()).get("count"));
        }
        for (Map.Entry<UUID, BountyReceipt> entry : document.bountyReceipts().entrySet()) {
            BountyReceipt receipt = entry.getValue();
            if (entry.getKey() == null || receipt == null || receipt.day() == null ||
                receipt.mask() < 1 || receipt.mask() > 7) {
                throw new IllegalArgumentException("Invalid bounty receipt");
            }
            // The day must parse as an ISO date, or parsing throws.
            LocalDate.parse(receipt.day());
            exactInt(object.getAsJsonObject("bountyReceipts").getAsJsonObject(entry.getKey().toString()).get("mask"));
        }
        return document;
    }

    private static int exactInt(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Invalid numeric point field");
        }
        // intValueExact throws for 2.5 or 3000000000, so only whole numbers within int range pass.
        return value.getAsBigDecimal().intValueExact();
    }
}
