package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner (a sign-in service, not available
 * here). The app only names the type.
 */
public class AsyncFacebookRunner
{
}
