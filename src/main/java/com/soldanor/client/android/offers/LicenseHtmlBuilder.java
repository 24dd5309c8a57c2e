/*
 * Builds one HTML page of license notices by adding sections to a single StringBuilder, one
 * addSection call at a time. Each section is a div that lists the given file names and then shows
 * the text of each license asset in its own pre block. Assets are read through the AssetManager
 * taken from the Context. toHtml returns everything appended so far, so the builder can be read
 * again after more sections are added.
 */
package com.soldanor.client.android.offers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang.NullArgumentException;

/**
 * This class builds an html page that contains collections of license notices 
 * for many files.
 */
public class LicenseHtmlBuilder 
{
    // ///////////////////////////////////////////////////////////////////////
    // Data Members
    // ///////////////////////////////////////////////////////////////////////
    
    private final StringBuilder m_stringBuilder = new StringBuilder();
    /**
     * Taken from the Context in the constructor; readAsset uses it to open each license file by
     * its asset path.
     */
    private final AssetManager m_assetManager;
    
    // ///////////////////////////////////////////////////////////////////////
    // Constructors
    // ///////////////////////////////////////////////////////////////////////

    public LicenseHtmlBuilder(Context context)
    {
        m_assetManager = context.getAssets();
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // Public API
    // ///////////////////////////////////////////////////////////////////////
    
    public void addSection(String[] files, String[] licenseFiles)
    {
        // Both arrays are checked before anything is appended, so a null argument leaves the
        // builder unchanged. An empty array just gives an empty list or no pre blocks.
        if(files == null)
            throw new NullArgumentException("files");
        
        if(licenseFiles == null)
            throw new NullArgumentException("licenseFiles");
        
        m_stringBuilder.append("<div>")
            .append("<h3>Notices for file(s):</h3>")
            .append("<ul>");

        for(String file : files)
        {
            m_stringBuilder.append("<li>")
                .append(file)
                .append("</li>");
            
        }
        m_stringBuilder.append("</ul>");
        
        // Each license asset becomes its own pre block, in array order. An asset that cannot be
        // opened or read gives an empty block.
        for(String file : licenseFiles)
        {
            m_stringBuilder.append("<pre>")
                .append(readAsset(file))
                .append("</pre>");
            
        }
        m_stringBuilder.append("</div>");
    }
    
    public String toHtml()
    {
        return m_stringBuilder.toString();
    }
    
    private CharSequence readAsset(String asset)
    {
        if(asset == null)
            throw new NullArgumentException("asset");

        BufferedReader in = null;
        try {
            in = 
                new BufferedReader(
                        new InputStreamReader(
                                m_assetManager.open(asset)));
            String line;
            StringBuilder buffer = new StringBuilder();
            // readLine strips line endings, so each line is joined again with a newline. For
            // example, "a\r\nb" becomes "a\nb\n", and the result always ends in one newline.
            while ((line = in.readLine()) != null) 
                buffer.append(line).append('\n');
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            // Closing the reader also closes the asset stream. A failure to close is ignored,
            // because the text has already been collected.
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignore
                }
        }
    }
}
