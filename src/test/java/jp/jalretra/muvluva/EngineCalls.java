package jp.jalretra.muvluva;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** Reads the calls that the engine stand-in appends to the file named by ENGINE_STANDIN_LOG. */
public final class EngineCalls {
    private static final Path LOG = Paths.get(System.getenv("ENGINE_STANDIN_LOG"));

    private EngineCalls() {
    }

    /** Where the calls made from now on start. */
    public static long mark() throws IOException {
        return Files.exists(LOG) ? Files.size(LOG) : 0;
    }

    /** The calls made since the mark, one a line. */
    public static List<String> since(long mark) throws IOException {
        if (!Files.exists(LOG)) {
            return List.of();
        }
        try (RandomAccessFile file = new RandomAccessFile(LOG.toFile(), "r")) {
            byte[] bytes = new byte[(int) (file.length() - mark)];
            file.seek(mark);
            file.readFully(bytes);
            String text = new String(bytes, StandardCharsets.UTF_8);
            return text.isEmpty() ? List.of() : Arrays.asList(text.split("\n"));
        }
    }

    /** Every call made in this test run. */
    public static List<String> all() throws IOException {
        return since(0);
    }
}
