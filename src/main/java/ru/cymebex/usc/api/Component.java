package ru.cymebex.usc.api;

/**
 * Common contract for device components, each addressed by id under HeaderOid and synced through
 * fetch and commit.
 */
public interface Component {
    String HeaderOid = "1.3.6.1.4.1.13666.2";
    int getId();
    String getBaseOid();
    ComponentType getType();
    String getName();
    void fetch() throws APIException;
    void commit() throws APIException;
}
