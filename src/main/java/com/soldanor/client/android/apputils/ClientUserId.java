package com.soldanor.client.android.apputils;

import java.io.Serializable;

/**
 * The persistent client id of this installation, as returned by
 * {@link AppUtils#getClientUserId(android.content.Context, String, boolean)}.
 */
public final class ClientUserId implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_id;

    public ClientUserId(final String id)
    {
        m_id = id;
    }
}
