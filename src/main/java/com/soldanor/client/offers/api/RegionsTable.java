/*
 * Stores Region rows in the regions table, reads them back, and seeds the table from an XML
 * resource. Instances get an open SQLiteDatabase from OffersDatabase and hold no other state, so
 * several can share one handle. copyFromXml parses the resource into Region objects, sorts them by
 * name, inserts them in one transaction and returns that same list; findAll reads every row back.
 * The table has no key or unique constraint, so adding a region whose uid already exists creates a
 * second row.
 */
package com.soldanor.client.offers.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldanor.offers.model.Region;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegionsTable
{
	public final static String TABLE_NAME = "regions";
	
	public final static String COLUMN_UID = "uid";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_LAT = "lat";
	public final static String COLUMN_LON = "lon";
	public final static String COLUMN_TIMEZONE = "tz";
	
	/**
	 * Produces: create table regions (uid text, name text, lat real, lon real, tz text).
	 */
	public static final String DB_CREATE_TABLE = String.format(
		"create table %s (%s text, %s text, %s real, %s real, %s text)",
		TABLE_NAME,
		COLUMN_UID, COLUMN_NAME, COLUMN_LAT, COLUMN_LON, COLUMN_TIMEZONE
	);
	
	/**
	 * Supplied by the caller; this class never opens or closes it.
	 */
	private final SQLiteDatabase m_database;

	/**
	 * Start tags are lowercased before comparison, so these constants must stay lowercase to
	 * match. The closing regions tag is compared as it appears in the resource.
	 */
	private static final String XML_TAG_REGIONS = "regions";
	private static final String XML_TAG_ID = "id";
	private static final String XML_TAG_NAME = "name";
	private static final String XML_TAG_LATITUDE = "latitude";
	private static final String XML_TAG_LONGITUDE = "longitude";
	private static final String XML_TAG_TIMEZONE = "timezone";

	
	public RegionsTable( final SQLiteDatabase database )
	{
		m_database = database;
	}

	
	/**
	 * Copies each Region field into the column of the same meaning. add and update both use this,
	 * so a column added to the table must also be added here.
	 */
	private ContentValues buildContentValues( Region region )
	{
		ContentValues itemValues = new ContentValues();
		itemValues.put( COLUMN_UID, region.getId() );
		itemValues.put( COLUMN_NAME, region.getName() );
		itemValues.put( COLUMN_LAT, region.getLatitude() );
		itemValues.put( COLUMN_LON, region.getLongitude() );
		itemValues.put( COLUMN_TIMEZONE, region.getTimezone() );
		return( itemValues );
	}
	
	
	public void add( Region region )
	{
		ContentValues itemValues = buildContentValues( region );
		// SQLiteDatabase.insert reports a failed insert by returning -1 rather than by throwing.
		m_database.insert( TABLE_NAME, null, itemValues );
	}

	
	public void add( Collection<Region> regions ) 
	{
		// The batch runs in one transaction, so all inserts are committed together. An exception
		// from any insert rolls back all of them, and an empty collection commits nothing.
		m_database.beginTransaction();
		try {
			for ( Region region : regions ) {
				ContentValues itemValues = buildContentValues( region );
				m_database.insert( TABLE_NAME, null, itemValues );
			}
			m_database.setTransactionSuccessful();
		}
		finally {
			m_database.endTransaction();
		}
		
	}

	
	/**
	 * Deletes every row with this uid, which can be more than one. A null id becomes the text
	 * "null" through String.valueOf, so it only matches rows whose uid is that literal text.
	 */
	public void remove( String regionId )
	{
		m_database.delete( RegionsTable.TABLE_NAME, COLUMN_UID + "=?", new String[] { String.valueOf( regionId ) } );
	}

	/**
	 * Each single remove runs inside this one transaction, so the whole batch is committed or
	 * rolled back together.
	 */
	public void remove( String[] regionIds )
	{
		m_database.beginTransaction();
		try {
			for ( int i = 0; i < regionIds.length; i++ ) {
				remove( regionIds[i] );
			}
			m_database.setTransactionSuccessful();
		}
		finally {
			m_database.endTransaction();
		}
	}

	
	/**
	 * Returns true when at least one row with the region's uid was rewritten. When no row has that
	 * uid it returns false and inserts nothing.
	 */
	public boolean update( Region region ) throws IOException
	{
		ContentValues itemValues = buildContentValues( region );
		return( m_database.update( RegionsTable.TABLE_NAME, itemValues, COLUMN_UID + "=?", new String[] { String.valueOf( region.getId() ) } ) > 0 );
	}

	/**
	 * The query has no ORDER BY, so rows come back in whatever order SQLite yields, not
	 * necessarily the name order copyFromXml sorted them into.
	 */
	public List<Region> findAll() throws Exception
	{
		List<Region> items = new ArrayList<Region>();
		Cursor cursor = null;
        
		try {
		    cursor = m_database.query(
		    		TABLE_NAME, null, 
		    		null, null, null, null, null, null
		    );
	        // On an empty table moveToFirst is false, so the column lookups are skipped and an
	        // empty list is returned.
	        if ( cursor.moveToFirst() ) {
		        int uidColIndex = cursor.getColumnIndex( COLUMN_UID );
		        int nameColIndex = cursor.getColumnIndex( COLUMN_NAME );
		        int latColIndex = cursor.getColumnIndex( COLUMN_LAT );
		        int lonColIndex = cursor.getColumnIndex( COLUMN_LON );
		        int tzColIndex = cursor.getColumnIndex( COLUMN_TIMEZONE );
		        do {
					Region item = new Region();
		        	item.setId( cursor.getString( uidColIndex ) );
		        	item.setName( cursor.getString( nameColIndex ) );
		        	item.setLatitude( cursor.getFloat( latColIndex ) );
		        	item.setLongitude( cursor.getFloat( lonColIndex ) );
		        	item.setTimezone( cursor.getString( tzColIndex ) );
		        	
		        	items.add( item );
		        } while ( cursor.moveToNext() );
	        }
		}
		finally {
	        // The cursor is still null only when query threw before assigning it.
	        if ( cursor != null ) {
	        	cursor.close();
	        }
		}
		return( items );
	}
	
	
	/**
	 * Each regions start tag opens a new Region. The id, name, latitude, longitude and timezone
	 * tags after it fill that region, and the regions end tag appends it to the list. Child tags
	 * must therefore sit inside a regions element, since region is null until the first one.
	 */
	public List<Region> copyFromXml( final Context context, final int resId ) 
	throws XmlPullParserException, IOException
	{
		List<Region> regions = new ArrayList<Region>();
		XmlResourceParser xpp = context.getResources().getXml( resId );

		// The parser is closed whether parsing succeeds or throws.
		try {
			int evtType = xpp.getEventType();
			Region region = null;
			while ( evtType != XmlPullParser.END_DOCUMENT ) {
				switch ( evtType ) {
			
				case XmlPullParser.START_TAG:
					{
						String tagName = xpp.getName().toLowerCase();
						if ( tagName.equals( XML_TAG_REGIONS ) ) {
							region = new Region();
						} else if ( tagName.equals( XML_TAG_ID ) ) {
							// nextText reads the element's text and leaves the parser on that
							// child's END_TAG. The END_TAG case then sees the child's name, not
							// regions.
							region.setId( xpp.nextText() );
						} else if ( tagName.equals( XML_TAG_NAME ) ) {
							region.setName( xpp.nextText() );
						} else if ( tagName.equals( XML_TAG_LATITUDE ) ) {
							// Text that is not a valid float throws NumberFormatException. That
							// happens after the parser is closed and before anything is inserted.
							region.setLatitude( Float.parseFloat( xpp.nextText() ) );
						} else if ( tagName.equals( XML_TAG_LONGITUDE ) ) {
							region.setLongitude( Float.parseFloat( xpp.nextText() ) );
						} else if ( tagName.equals( XML_TAG_TIMEZONE ) ) {
							region.setTimezone( xpp.nextText() );
						}
					}
					break;
				
				case XmlPullParser.END_TAG:
					if ( xpp.getName().equals( XML_TAG_REGIONS ) ) {
						regions.add( region );
					}
					break;
				}
			
				evtType = xpp.next();
			}
		} finally {
			xpp.close();
		}
		
		// Sort the regions
		Collections.sort( regions, 
			new Comparator<Region>() {
				@Override
				public int compare( Region first, Region second ) {
					// String.compareTo orders by character code, so uppercase names sort first:
					// "Zurich" comes before "amsterdam". A region without a name throws here,
					// before any insert.
					return( first.getName().compareTo( second.getName() ) );
				}
			}
		);
		
		// Add all to the database
		add( regions );
		
		// This is the same sorted list that was inserted. Calling copyFromXml twice stores every
		// region twice.
		return( regions );
	}
}
