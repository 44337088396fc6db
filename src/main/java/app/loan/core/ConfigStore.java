package app.loan.core;

import com.valdelix.models.ConfigValue;

import java.util.List;

/**
 * Server-side settings received at login, looked up by name.
 */
public class ConfigStore {

    private static List<ConfigValue> configs;

    public static void setConfigs(List<ConfigValue> configs) {
        ConfigStore.configs = configs;
    }

    /**
     * @return the setting with the given name, or null when it was not received
     */
    public static ConfigValue getConfig(String name) {
        if (configs == null)
            return null;
        // When names repeat, the first matching setting wins. name must not be null, as it is the
        // receiver of equals.
        for (ConfigValue config : configs) {
            if (name.equals(config.getKey()))
                return config;
        }
        return null;
    }
}
