package com.example.cobblechallenge;

import example.ExampleHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** Starts the example host in a clean game directory (each test class runs in its own JVM, in target/). */
public final class TestHost {
    private TestHost() {}

    public static ExampleHost start() {
        for (String dir : new String[] {"config", "world"}) {
            Path path = Path.of(dir);
            if (!Files.exists(path)) continue;
            try (Stream<Path> files = Files.walk(path)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new ExampleHost();
    }
}
