/*
 * Serves files of the app's files directory as read-only streams, addressed by getUriPrefix() plus
 * a relative path. openFile maps the URI path onto that directory. It refuses any file whose
 * canonical path falls outside the directory, and any mode other than "r". getType answers from
 * the file extension, and the table operations do nothing, so only files are offered.
 */
package com.soldanor.client.android.apputils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the files under the application's files directory, read-only, so that pages in the
 * application's WebViews can show them (e.g. barcodes/<offer id>.png).
 */
public class AppContentProvider extends ContentProvider
{
    /** Must equal android:authorities of this provider in the manifest. */
    public static final String AUTHORITY = "com.soldanor.client.android.offers.provider";

    /**
     * For example, the prefix plus "barcodes/7.png" gives a URI whose getPath() is
     * "/barcodes/7.png".
     */
    private static final String URI_PREFIX = "content://" + AUTHORITY + "/";

    /**
     * @return "content://<authority>/", to which a path relative to the files directory is appended
     */
    public static String getUriPrefix()
    {
        return URI_PREFIX;
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException
    {
        File dir = getContext().getFilesDir();
        // The URI path starts with a slash, but File(dir, path) still joins it under dir, giving
        // dir/barcodes/7.png.
        File file = new File(dir, uri.getPath());
        boolean inside;
        try
        {
            // Canonical paths resolve ".." and links, so a path like "/../shared_prefs/a.xml"
            // lands outside dir and is refused; the appended separator also stops a sibling such
            // as "files2", and dir itself, from passing.
            inside = file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(e.toString());
        }
        // Only a mode of exactly "r" passes; "rw" or "w" get FileNotFoundException.
        if (!inside || !"r".equals(mode))
        {
            throw new FileNotFoundException("Not readable through this provider: " + uri + " mode " + mode);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(final Uri uri)
    {
        // The suffix check is case-sensitive, so "a.PNG" is reported as application/octet-stream.
        return uri.getPath().endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
