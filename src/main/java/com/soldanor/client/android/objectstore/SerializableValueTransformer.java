/*
 * Cache value transformer that uses Java object serialization and is shared through one lazily
 * created instance. isValueLarge always answers false, so caches keep these values inline.
 */
package com.soldanor.client.android.objectstore;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Stores any Serializable value with Java serialization.
 */
public class SerializableValueTransformer implements CacheValueTransformer<Serializable>
{
    private static SerializableValueTransformer s_instance;
    
    protected SerializableValueTransformer()
    {
        ;
    }
    
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static SerializableValueTransformer instance()
    {
        if(s_instance == null)
            s_instance = new SerializableValueTransformer();

        return s_instance;
    }
    
    @Override
    public void serialize(Serializable value, OutputStream os) throws IOException 
    {
        // The wrapper is not closed, which leaves the caller's stream open as
        // CacheValueTransformer requires.
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(value);
    }
    
    @Override
    public Serializable deserialize(InputStream is) throws IOException 
    {
        ObjectInputStream ois = new ObjectInputStream(is);
        try {
            return (Serializable)ois.readObject();
        } catch (ClassNotFoundException ex) {
            // A missing class becomes an IOException, the only checked failure that callers of
            // deserialize handle.
            throw new IOException(ex.getMessage());
        }
    }
    
    @Override
    public boolean isValueLarge(Serializable value) 
    {
        // The values kept this way are small records.
        return false;
    }
}
