package net.telrira.client;

/**
 * Represents a complete resource profile ID (ie resource ID and key).
 */
public class ResourceProfileID {

    private String resource;
    private String key;

    /**
     * Splits at the first colon only. For example, "lib:a:b" gives resource "lib" and key "a:b",
     * and ":x" gives an empty resource. A null id throws NullPointerException.
     */
    ResourceProfileID(String id) throws IllegalArgumentException {
        int idx = id.indexOf(":");

        if (idx == -1) throw new IllegalArgumentException("Invalid resource profile ID syntax: " + id);

        this.resource = id.substring(0, idx);
        this.key = id.substring(idx + 1);
    }

    /**
     * Create a new instance of ResourceProfileID
     *
     * @param resourceID ID of the resource this profile relates to.
     * @param key key of the profile.
     */
    public ResourceProfileID(String resourceID, String key) {
        this.resource = resourceID;
        this.key = key;
    }

    /**
     * Get the resource ID.
     *
     * @return the resource ID.
     */
    public String getResourceID() {
        return resource;
    }

    /**
     * Get the profile key
     *
     * @return the key.
     */
    public String getKey() {
        return key;
    }

    /**
     * Convert to a string representation.
     *
     * @return string representation.
     */
    public String toString() {
        // Parsing this back gives the same parts only when the resource contains no colon.
        return resource + ":" + key;
    }
}
