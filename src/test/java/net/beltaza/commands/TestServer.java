package net.beltaza.commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInServer;

/** The plug-in in the stand-in server, in a folder of its own, loaded through plugin.yml as a server does. */
final class TestServer {

    final Path data;
    final StandInServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    TestServer(Path dir) {
        data = dir.resolve("plugins/SKCommands");
        server = new StandInServer(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Loads and enables the plug-in; returns what the start logged. */
    String start() throws Exception {
        server.load(CommandsPlugin.class.getProtectionDomain().getCodeSource().getLocation());
        return take();
    }

    /** Types console lines; returns what they printed. */
    String run(String... lines) {
        for (String line : lines) server.line(line);
        return take();
    }

    private String take() {
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    String read(String file) throws IOException {
        return Files.readString(data.resolve(file));
    }

    void write(String file, String text) throws IOException {
        Files.createDirectories(data);
        Files.writeString(data.resolve(file), text);
    }

    /** Replaces text in a file of the plug-in's folder. */
    void edit(String file, String from, String to) {
        try {
            String text = read(file);
            if (!text.contains(from)) throw new AssertionError(file + " lacks " + from);
            write(file, text.replace(from, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
