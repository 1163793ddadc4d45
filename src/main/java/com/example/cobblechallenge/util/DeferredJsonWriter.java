/*
 * Keeps only the latest JSON text for each file and writes it later on one background daemon
 * thread. writeCritical and flush write on the caller's thread instead. Every writing path holds
 * the same class lock, so two writes never run at once.
 */
package com.example.cobblechallenge.util;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Latest-wins best-effort writer for non-transactional feature data. */
public final class DeferredJsonWriter {
    private static final ConcurrentMap<File, String> pending = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "CobbleChallenge-save");
        thread.setDaemon(true);
        return thread;
    });
    static {
        // The first pass runs after 1 second, and each later pass starts 2 seconds after the
        // previous one ends. The thread is a daemon, so anything still pending at exit is saved
        // only if flush runs.
        worker.scheduleWithFixedDelay(DeferredJsonWriter::drain, 1, 2, TimeUnit.SECONDS);
    }
    private DeferredJsonWriter() {}

    public static boolean submit(File file, Object snapshot) {
        // Once 4096 files are queued, a new file is refused, but a file already queued can always
        // be replaced with a newer snapshot.
        if (pending.size() >= 4096 && !pending.containsKey(file)) return false;
        pending.put(file, GSON.toJson(snapshot)); // stable string snapshot of the current state
        return true;
    }

    private static synchronized void drain() {
        int count = 0;
        for (Map.Entry<File, String> entry : pending.entrySet()) {
            if (++count > 64) break;
            if (AtomicFileHelper.writeJson(entry.getKey(), GSON,
                JsonParser.parseString(entry.getValue()), "feature data")) {
                // The two-argument remove drops the entry only if it still holds the text just
                // written, so a snapshot submitted during the write stays queued. A failed write
                // also stays queued and is retried on a later pass.
                pending.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Discards any pending write for this file. */
    public static synchronized void cancel(File file) { pending.remove(file); }

    /** Synchronously persist one file and remove it from the pending map. */
    public static synchronized boolean writeCritical(File file, Object snapshot, String description) {
        if (!AtomicFileHelper.writeJson(file, GSON, snapshot, description)) return false;
        pending.remove(file);
        return true;
    }

    /** Synchronously drain pending snapshots until no more progress is made. */
    public static synchronized void flush() {
        int remaining = pending.size();
        while (!pending.isEmpty()) {
            drain();
            // A pass writes at most 64 files, so 100 pending files drop to 36 and then to 0. The
            // loop stops as soon as a pass removes nothing, so writes that keep failing cannot
            // make it loop forever.
            if (pending.size() >= remaining) break;
            remaining = pending.size();
        }
    }
}
