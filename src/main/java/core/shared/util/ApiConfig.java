package core.shared.util;

/**
 * Base address of the bank server; every endpoint is this plus its name.
 */
public class ApiConfig {
    /**
     * Null until setBaseUrl runs; it must be set before any request.
     */
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
