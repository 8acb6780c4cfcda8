// Stand-in for Google+ Person: id and name of the signed-in person.
package com.google.android.gms.plus.model.people;

/**
 * A concrete class built from an id and two names here, whereas in Play services Person and its
 * Name are interfaces the API fills.
 */
public class Person {
    private final String id;
    private final Name name;

    public Person(String id, String givenName, String familyName) {
        this.id = id;
        this.name = new Name(givenName, familyName);
    }

    public String getId() {
        return id;
    }

    public Name getName() {
        return name;
    }

    public static class Name {
        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }
}
