/*
 * Drives the example host as its own JVM twice in one temporary directory: the first run types the
 * README walkthrough and checks each command's reply, and the second start checks that the points
 * and streak written by the first come back. run launches the process, writes every input line to
 * stdin at once and waits for exit. It then cuts the captured output at each "> " echo, so block i
 * is what followed input line i. The second run depends on the config JSON that the first run's
 * quit leaves in the shared directory.
 */
package com.example.cobblechallenge;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's typed run through the example host as its own process, then a second start reading the data back. */
class ExampleHostRunTest {

    /** Runs the host in dir with these lines on stdin; returns what followed each line ("> line" echoes split it). */
    private static List<String> run(Path dir, List<String> lines) throws Exception {
        // A nanoTime-based name gives each run its own capture file, so the second run in the same
        // directory does not overwrite the first's text.
        Path out = dir.resolve("out-" + System.nanoTime() + ".txt");
        // The child uses the test JVM's own java binary and classpath, so it loads the same host
        // and mod classes; its working directory is dir, which is where relative paths such as
        // config/ resolve.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "example.ExampleHost")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // Closing stdin after the write ends the input, so the host reads every line and then sees
        // end of stream; the trailing newline completes the last line.
        try (var stdin = process.getOutputStream()) {
            stdin.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Waiting is bounded; on timeout the process is killed first, so the output can still be
        // read and shown in the failure message.
        boolean finished = process.waitFor(90, TimeUnit.SECONDS);
        if (!finished) process.destroyForcibly();
        String text = Files.readString(out, StandardCharsets.UTF_8);
        assertTrue(finished, "the host did not end:\n" + text);
        assertEquals(0, process.exitValue(), text);
        List<String> blocks = new ArrayList<>();
        // Multiline mode makes ^ match at each line start, so the text splits at every echo line;
        // parts[0] is whatever printed before the first echo and is skipped.
        String[] parts = text.split("(?m)^> ");
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            // Each block must open with its own line echoed in order; stripping that echo and its
            // newline leaves only the reply to lines.get(i - 1).
            assertTrue(part.startsWith(lines.get(i - 1) + "\n"), "expected echo of " + lines.get(i - 1) + " in:\n" + text);
            blocks.add(part.substring(lines.get(i - 1).length() + 1));
        }
        // Equal counts catch a host that stopped before echoing every line.
        assertEquals(lines.size(), blocks.size(), text);
        return blocks;
    }

    @Test
    void readmeRunReachesTheModAndItsDataIsReadBackOnTheNextStart(@TempDir Path dir) throws Exception {
        // Replies are checked by position in this list: index 4 is "screen", 11 is "win", 17 is
        // "quit".
        List<String> lines = List.of("join Steve op", "catch charmander 50", "/ch points add Steve 500", "/ch shop", "screen",
                "click 9", "inv", "close", "/ch npc spawn 50", "use", "click 5", "win", "/ch streak", "/ch npc remove",
                "npc cobble_challenge:scout_theo", "use", "screen", "quit");
        List<String> out = run(dir, lines);
        assertTrue(out.get(1).contains("caught Charmander"), out.get(1));
        assertTrue(out.get(2).contains("Added §e500§a points to §eSteve"), out.get(2));
        assertTrue(out.get(3).contains("[screen] ChallengeShopScreen"), out.get(3));
        assertTrue(out.get(4).contains("Pts: 500") && out.get(4).contains("5x Poké Ball") && out.get(4).contains("[9] Buy: 50"), out.get(4));
        assertTrue(out.get(5).contains("You bought 5x Poké Ball for 50 Pts!"), out.get(5));
        assertTrue(out.get(6).contains("5 cobblemon:poke_ball"), out.get(6));
        assertTrue(out.get(7).contains("[screen closed]"), out.get(7));
        assertTrue(out.get(8).contains("Challenge NPC (Lv 50) spawned!"), out.get(8));
        assertTrue(out.get(9).contains("[screen] ChallengeScreen"), out.get(9));
        assertTrue(out.get(10).contains("BATTLE STARTED"), out.get(10));
        // 500 added, minus 50 for the Poké Balls, plus 75 for the win gives 525.
        assertTrue(out.get(11).contains("You earned 75 Challenge Points! §7(Total: 525)"), out.get(11));
        assertTrue(out.get(12).contains("Your current win streak: §a1"), out.get(12));
        assertTrue(out.get(13).contains("Challenge NPC (Lv 50) removed!"), out.get(13));
        assertTrue(out.get(15).contains("[screen] ChallengeScreen"), out.get(15));
        assertTrue(out.get(16).contains("LEVEL 10"), out.get(16));
        assertTrue(out.get(17).contains("Challenge data saved successfully"), out.get(17));
        // The quit in the first run wrote this file under the child's working directory, and the
        // second start reads it from there.
        assertTrue(dir.resolve("config/cobble_challenge_points.json").toFile().isFile());

        // A second start in the same directory reads the saved points and streak back.
        List<String> again = List.of("join Steve op", "/ch points get Steve", "/ch streak", "quit");
        List<String> out2 = run(dir, again);
        // 525 is the first run's final total, so the balance survived the restart.
        assertTrue(out2.get(1).contains("Steve§6 has §e525§6 Challenge Points"), out2.get(1));
        assertTrue(out2.get(2).contains("Your current win streak: §a1"), out2.get(2));
    }
}
