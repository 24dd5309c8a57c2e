/*
 * Persists WalletItem objects in the wallet_items table by Java-serializing each one into the
 * content blob, with the offer id in uid for lookup. add and update serialize the same way,
 * findAll deserializes every row back, and the remove methods delete by uid or clear the table.
 * Like RegionsTable, it uses a handle owned by OffersDatabase and keeps no other state.
 */
package com.soldanor.client.offers.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WalletItemsTable 
{
	public static final String TABLE_NAME = "wallet_items";

	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_CONTENT = "content";

	/**
	 * _id is SQLite's rowid alias, and uid has no unique constraint. Adding the same item twice
	 * therefore stores two rows, and update then rewrites both.
	 */
	public static final String DB_CREATE_TABLE = String.format(
		"create table %s (_id integer primary key, %s text, %s blob)",
		TABLE_NAME,
		COLUMN_UID, COLUMN_CONTENT
	);

	private final SQLiteDatabase m_database;

	
	public WalletItemsTable( final SQLiteDatabase database )
	{
		m_database = database;
	}
	
	
	/**
	 * writeObject serializes the whole object graph, including the StoredOffer, so every class
	 * reachable from it must be Serializable or NotSerializableException is thrown. The 4096 is
	 * only the starting buffer size.
	 */
	public void add( final WalletItem walletItem ) throws Exception 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream( 4096 );

		ObjectOutputStream oos = new ObjectOutputStream( baos );
		oos.writeObject( walletItem );
		oos.flush();
		// The bytes are copied after flush so that all buffered object data is in the array.
		byte[] data = baos.toByteArray();
		oos.close();

		ContentValues itemValues = new ContentValues();
		itemValues.put( COLUMN_UID, walletItem.getId() );
		itemValues.put( COLUMN_CONTENT, data );

		m_database.insert( TABLE_NAME, null, itemValues );
	}


	public void remove( String walletItemId )
	{
		m_database.delete( WalletItemsTable.TABLE_NAME, COLUMN_UID + "=?", new String[] { String.valueOf( walletItemId ) } );
	}

	
	public void removeAll()
	{
		// A null where clause matches every row, so the table is emptied but kept.
		m_database.delete( WalletItemsTable.TABLE_NAME, null, null );
	}
	

	/**
	 * All deletes share one transaction, so the batch is committed or rolled back as a whole. An
	 * empty array commits nothing.
	 */
	public void remove( String[] walletItemIds )
	{
		m_database.beginTransaction();
		try {
			for ( int i = 0; i < walletItemIds.length; i++ ) {
				remove( walletItemIds[i] );
			}
			m_database.setTransactionSuccessful();
		}
		finally {
			m_database.endTransaction();
		}
	}

	
	/**
	 * Serializes the item as add does and overwrites every row with its uid. It returns false and
	 * inserts nothing when no such row exists.
	 */
	public boolean update( final WalletItem walletItem ) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream( 4096 );

		ObjectOutputStream oos = new ObjectOutputStream( baos );
		oos.writeObject( walletItem );
		oos.flush();
		byte[] data = baos.toByteArray();
		oos.close();

		ContentValues itemValues = new ContentValues();
		itemValues.put( COLUMN_UID, walletItem.getId() );
		itemValues.put( COLUMN_CONTENT, data );
		
		return( m_database.update( WalletItemsTable.TABLE_NAME, itemValues, COLUMN_UID + "=?", new String[] { String.valueOf( walletItem.getId() ) } ) > 0 );
	}

	/**
	 * Each blob is deserialized back into a WalletItem. A row that cannot be read aborts the whole
	 * load, and the finally block still closes the cursor.
	 */
	public List<WalletItem> findAll() throws Exception
	{
		List<WalletItem> items = new ArrayList<WalletItem>();
		Cursor cursor = null;
        
		try {
		    cursor = m_database.query(
		    		TABLE_NAME, null, 
		    		null, null, null, null, null, null
		    );
	        if ( cursor.moveToFirst() ) {
		        int uidColIndex = cursor.getColumnIndex( COLUMN_UID );
		        int contentColIndex = cursor.getColumnIndex( COLUMN_CONTENT );
		        do {
					cursor.getString( uidColIndex );
		        	byte[] content = cursor.getBlob( contentColIndex );

		        	ByteArrayInputStream bais = new ByteArrayInputStream( content );
		        	ObjectInputStream iis = new ObjectInputStream( bais );

		        	// The cast throws ClassCastException if a blob holds an object of another
		        	// type.
		        	WalletItem item = (WalletItem) iis.readObject();
		        	iis.close();
		        	items.add( item );
		        } while ( cursor.moveToNext() );
	        }
		}
		finally {
	        if ( cursor != null ) {
	        	cursor.close();
	        }
		}
		return( items );
	}
	
}
