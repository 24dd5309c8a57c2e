/*
 * Owns the SQLite database that holds the wallet items and regions tables, keeping one writable
 * handle and handing out table wrappers bound to it. The call order is: construct, open, get
 * tables, close. The table getters throw IllegalStateException when the database is not open, and
 * open or close throws when called twice in a row. The helper creates both tables on first use and
 * rebuilds them empty when DB_VERSION is raised.
 */
package com.soldanor.client.offers.api;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OffersDatabase 
{
	private final static String CLASS_TAG = OffersDatabase.class.getSimpleName();

	private static final String DB_NAME = "offers";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops both
	 * tables and discards every stored wallet item and region.
	 */
	private static final int DB_VERSION = 10;

	private final DBOpenHelper m_dbOpenHelper;
	private SQLiteDatabase m_database;
	
	
	private static class DBOpenHelper extends SQLiteOpenHelper 
	{
		private static final String CLASS_TAG = OffersDatabase.CLASS_TAG +'.'+ DBOpenHelper.class.getSimpleName();


		public DBOpenHelper( Context context )
		{
			super( context, DB_NAME, null, DB_VERSION );
		}

		
		@Override
		public void onCreate( SQLiteDatabase db )
		{
			try {
				// Create our database tables:
				db.execSQL( WalletItemsTable.DB_CREATE_TABLE );
				db.execSQL( RegionsTable.DB_CREATE_TABLE );
			} catch ( SQLException ex ) {
				Log.e( CLASS_TAG, "onCreate()", ex );
				// The unchecked rethrow makes open() fail instead of returning a database that
				// lacks one of the tables.
				throw new RuntimeException( ex );
			}
		}


		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
		{
			// Drop all tables and re-create them on upgrade
			db.beginTransaction();
			try {
				db.execSQL(  "drop table if exists " + WalletItemsTable.TABLE_NAME );
				db.execSQL( WalletItemsTable.DB_CREATE_TABLE );
				db.setTransactionSuccessful();
			} finally {	// endTransaction will handle the case of a SQLException
				db.endTransaction();	
			}
			
			db.beginTransaction();
			try {
				db.execSQL(  "drop table if exists " + RegionsTable.TABLE_NAME );
				db.execSQL( RegionsTable.DB_CREATE_TABLE );
				db.setTransactionSuccessful();
			} finally {	// endTransaction will handle the case of a SQLException
				db.endTransaction();	
			}
		}
	}
	

	public OffersDatabase( Context context )
	{
		m_dbOpenHelper = new DBOpenHelper( context );
	}

	
	public void open( ) {
		if ( m_database != null ) {
			throw new IllegalStateException( "Database is already open" );
		}
		// getWritableDatabase may create or upgrade the schema at this point, so the first open
		// can run onCreate or onUpgrade.
		m_database = m_dbOpenHelper.getWritableDatabase();
	}

	
	public boolean isOpened()
	{
		return( (m_database != null) );
	}

	
	/**
	 * Clearing the handle after closing lets open be called again later.
	 */
	public void close() {
		if ( m_database == null ) {
			throw new IllegalStateException( "Database is already closed" );
		}
		m_database.close();
		m_database = null;
	}
	
	
	public WalletItemsTable getWalletItemsTable() {
		if ( m_database == null ) {
			throw new IllegalStateException( "Database is not open" );
		}
		// Each call returns a new wrapper over the current handle. A wrapper keeps that handle, so
		// it stops working once close is called.
		return( new WalletItemsTable( m_database ) );
	}


	public RegionsTable getRegionsTable() {
		if ( m_database == null ) {
			throw new IllegalStateException( "Database is not open" );
		}
		return( new RegionsTable( m_database ) );
	}



}
