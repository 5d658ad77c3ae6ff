package ru.caltanex.promoplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Server;

/** The stand-in server in the tests' working folder, with the plug-in loaded from its plugin.yml in target/classes. */
final class TestServer {
    final Server server;
    final Main plugin;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int read;

    /** Lines given here are run before the plug-in is loaded. */
    TestServer(String... before) throws Exception {
        // Clears the previous test's database and config. Reverse order deletes files before their
        // folders.
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        // The stream flushes on each line and uses UTF-8, so Cyrillic output compares exactly.
        server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
        for (String line : before) {
            server.handle(line);
        }
        // The plug-in is loaded from the folder or jar that holds Main's compiled classes.
        plugin = (Main) server.load(new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    }

    /** Runs console lines and returns what was printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        String all = out.toString(StandardCharsets.UTF_8);
        // read is a character offset into all output, so each call returns only new text.
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    /** Runs console lines and asserts that what they print holds the text. */
    String expect(String text, String... lines) {
        String out = run(lines);
        assertTrue(out.contains(text), String.join(", ", lines) + " printed:\n" + out);
        return out;
    }

    /**
     * Advances the scheduler one tick at a time, then returns what was printed.
     */
    String tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
        return run();
    }
}
