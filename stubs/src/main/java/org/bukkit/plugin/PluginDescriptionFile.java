package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public final class PluginDescriptionFile {

    private final Map<String, Object> yml;

    /** Reads plugin.yml. */
    public PluginDescriptionFile(InputStream in) {
        // Nothing is validated here, so a missing name, version or main makes the getters below
        // return "null", while Bukkit's constructor throws.
        this.yml = new Yaml().load(in);
    }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> c = (Map<String, Map<String, Object>>) yml.get("commands");
        return c == null ? Map.of() : c;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        Map<String, Map<String, Object>> p = (Map<String, Map<String, Object>>) yml.get("permissions");
        return p == null ? Map.of() : p;
    }
}
