package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's Facebook class (a sign-in service, not available here).
 * Holds only what the app names; no session is ever valid.
 */
public class Facebook
{
    public boolean isSessionValid()
    {
        return false;
    }
}
