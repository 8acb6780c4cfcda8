// Stand-in for the Facebook SDK 3.x GraphUser: the signed-in account's profile as the app
// reads it (id, names, and the "email" property).
package com.facebook.model;

/**
 * A plain class here; the SDK's GraphUser is an interface over returned JSON.
 */
public class GraphUser {
    private final String id;
    private final String name;
    private final String firstName;
    private final String lastName;
    private final String email;

    public GraphUser(String id, String name, String firstName, String lastName, String email) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** Only "email" is read by the app; other names have no value. */
    public Object getProperty(String propertyName) {
        return "email".equals(propertyName) ? email : null;
    }
}
