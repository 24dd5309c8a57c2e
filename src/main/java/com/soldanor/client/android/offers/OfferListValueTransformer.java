/*
 * Converts cached offer lists to and from bytes using standard Java object serialization. All
 * callers share one lazily created instance.
 */
package com.soldanor.client.android.offers;

import com.soldanor.client.android.objectstore.CacheValueTransformer;
import com.soldanor.offers.model.Offer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;

public class OfferListValueTransformer implements CacheValueTransformer<List<Offer>>
{
    // ///////////////////////////////////////////////////////////////////////
    // Static Data Members
    // ///////////////////////////////////////////////////////////////////////
    
    private static OfferListValueTransformer s_instance;
    
    // ///////////////////////////////////////////////////////////////////////
    // Constructors
    // ///////////////////////////////////////////////////////////////////////
    
    protected OfferListValueTransformer()
    {
        ;
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // CacheValueTransformer API
    // ///////////////////////////////////////////////////////////////////////
    
    /**
     * A thread-safe way to get an instance to this class.
     */
    public synchronized static OfferListValueTransformer instance()
    {
        // The instance is created lazily under the class lock, so concurrent first calls still get
        // one shared instance.
        if(s_instance == null)
            s_instance = new OfferListValueTransformer();

        return s_instance;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void serialize(List<Offer> value, OutputStream os) throws IOException 
    {
        // Writes the whole object graph, so the list and every Offer in it must be Serializable or
        // writeObject throws. The stream is left open for the caller.
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(value);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<Offer> deserialize(InputStream is) throws IOException 
    {
        ObjectInputStream ois = new ObjectInputStream(is);
        try {
            return (List<Offer>)ois.readObject();
        } catch (ClassNotFoundException ex) {
            // A missing class is reported as an IOException carrying only the message, matching
            // the interface's declared exception.
            throw new IOException(ex.getMessage());
        }
    }
    
    @Override
    public boolean isValueLarge(List<Offer> value) 
    {
        // Every list is reported as large, whatever its size.
        return true;
    }
}
