package net.telrira.client;

/**
 * Represents a single resource profile entry.
 */
public class ResourceProfileEntry extends ProfileEntry {

    /**
     * Holds the resource ID and key together; getKey and getResourceID both read from it.
     */
    private ResourceProfileID profileID;

    /**
     * Create a new instance.
     *
     * @param resourceID    ID of the resource this property belongs to.
     * @param key           key of the property.
     * @param value         value for this property.
     */
    public ResourceProfileEntry(String resourceID, String key, String value) {
        super(key, value);
        profileID = new ResourceProfileID(resourceID, key);
    }

    /**
     * Create a new instance.
     *
     * @param profileID     profile id for this property.
     * @param value         value for this property.
     */
    public ResourceProfileEntry(ResourceProfileID profileID, String value) {
        // Unlike the other constructor, this passes the combined "resource:key" string to the
        // superclass. getKey still returns the bare key. A null profileID throws
        // NullPointerException here.
        super(profileID.toString(), value);
        this.profileID = profileID;
    }

    /**
     * Get the key for this property.
     *
     * @return key for this property.
     */
    public String getKey() {
        return profileID.getKey();
    }

    /**
     * Get the resource ID for this property.
     *
     * @return resource ID for this property.
     */
    public String getResourceID() {
        return profileID.getResourceID();
    }

    /**
     * Get profile ID for this property.
     *
     * @return profile ID for this property.
     */
    public ResourceProfileID getProfileID() {
        return profileID;
    }

}
