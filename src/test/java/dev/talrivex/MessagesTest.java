/*
 * Loads both bundled message files with SnakeYAML and flattens each into a sorted map from dotted
 * key paths to leaf kinds. It then requires the two maps to be equal, so each key in one language
 * exists in the other with the same shape.
 */
package dev.talrivex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class MessagesTest {

    @Test
    void englishAndRussianFilesHoldTheSameKeysWithTheSameTypes() throws Exception {
        assertEquals(leaves("messages_en.yml"), leaves("messages_ru.yml"));
    }

    /** Every leaf key mapped to "list" or "string". */
    private static Map<String, String> leaves(String file) throws Exception {
        try (InputStream in = MessagesTest.class.getClassLoader().getResourceAsStream(file)) {
            Map<String, String> out = new TreeMap<>();
            collect("", new Yaml().load(in), out);
            return out;
        }
    }

    private static void collect(String path, Object node, Map<String, String> out) {
        // A nested map extends the path with a dot; any other node is a leaf, recorded as list
        // when iterable and as string otherwise, numbers included.
        if (node instanceof Map<?, ?> m) m.forEach((k, v) -> collect(path + (path.isEmpty() ? "" : ".") + k, v, out));
        else out.put(path, node instanceof Iterable<?> ? "list" : "string");
    }
}
