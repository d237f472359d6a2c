package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public class ConfigurationSection {

    /** Values by key; a nested mapping is a ConfigurationSection, maps inside lists stay maps. */
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        // An empty path gives null here, while Bukkit returns the section itself.
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    /** Sets a value under a dotted path, creating the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            if (!(values.get(head) instanceof ConfigurationSection)) {
                if (value == null) return;
                values.put(head, new ConfigurationSection());
            }
            ((ConfigurationSection) values.get(head)).set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map<?, ?> m) {
            values.put(path, fromMap(m));
        } else {
            values.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        set(path, new ConfigurationSection());
        return getConfigurationSection(path);
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) {
                for (String k : s.getKeys(true)) out.add(e.getKey() + "." + k);
            }
        }
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public boolean isString(String path) { return get(path) instanceof String; }
    public boolean isList(String path) { return get(path) instanceof List; }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every non-null element is turned into text here, lists and maps included, whereas Bukkit
        // keeps only strings and primitive wrappers.
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null) out.add(o.toString());
        return out;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    protected static ConfigurationSection fromMap(Map<?, ?> map) {
        ConfigurationSection s = new ConfigurationSection();
        for (Map.Entry<?, ?> e : map.entrySet()) s.set(String.valueOf(e.getKey()), e.getValue());
        return s;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
