package com.soldanor.client.android.offers;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host set-up for the tab group: Robolectric's own ActivityGroup shadow answers getCurrentActivity()
 * from a field nothing sets; this one answers, as the platform does, with the local activity
 * manager's current activity, which the group's back and menu handling read.
 */
@Implements(ActivityGroup.class)
public class GroupShadow extends ShadowActivityGroup {

    @RealObject private ActivityGroup m_group;

    @Implementation
    @Override
    protected Activity getCurrentActivity() {
        return m_group.getLocalActivityManager().getCurrentActivity();
    }
}
