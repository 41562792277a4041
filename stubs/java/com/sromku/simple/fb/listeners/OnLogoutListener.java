package com.sromku.simple.fb.listeners;

/**
 * Stand-in for Simple Facebook's logout callback (the library is not part of this build).
 */
public interface OnLogoutListener {
    void onLogout();
}
