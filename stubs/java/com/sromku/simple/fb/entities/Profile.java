package com.sromku.simple.fb.entities;

/**
 * Stand-in for Simple Facebook's user profile (the library is not part of this build).
 */
public class Profile {

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
