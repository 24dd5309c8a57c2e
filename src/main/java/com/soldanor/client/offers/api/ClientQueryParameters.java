/*
 * Holds the settings for one API request and turns them into a map of query parameters: callers
 * fill the fields through the setters, then call buildQueryParams. Null fields and a max result
 * count of 0 are left out of the map, so a new, unfilled instance yields only the appid entry.
 */
package com.soldanor.client.offers.api;

import java.util.HashMap;
import java.util.Map;

public class ClientQueryParameters 
{
	private String m_appId;
	private String m_location;
	private String m_version;
	private String m_device;
	private String m_network;
	private String m_userId;
	private String m_regions;
	/**
	 * A value of 0 means no max parameter is sent. Any other value, negative ones included, is
	 * sent as its decimal text, for example -1 becomes "-1".
	 */
	private int m_maxResults;
	private String m_anonId;
  

	public ClientQueryParameters() 
	{}
	
	
    /**
     * The appid entry is added even when the app id is null, because HashMap accepts null values.
     * Example: version "2.1", max 25 and user id "u1" with noUserId true gives appid,
     * appversion=2.1 and max=25, with no userid key.
     */
    public Map<String, String> buildQueryParams( boolean noUserId ) 
    {
		// The capacity of 7 only sizes the map at the start. Up to nine keys can be added, and the
		// map grows as needed.
		Map<String, String> parameters = new HashMap<String, String>(7);
		parameters.put( "appid", m_appId );
		if ( getVersion() != null ) {
			parameters.put( "appversion", getVersion() );
		}
		if ( getAnonId() != null ) {
			parameters.put( "anonid", getAnonId() );
		}
		if ( getDevice() != null ) {
			parameters.put( "device", getDevice() );
		}
		if ( getLocation() != null ) {
			parameters.put( "loc", getLocation() );
		}
		if ( getNetwork() != null ) {
			parameters.put( "network", getNetwork() );
		}
		if ( getUserId() != null ) {
			if ( !noUserId ) {
				parameters.put( "userid", getUserId() );
			}
		}
		if ( getRegions() != null ) {
			parameters.put( "regions", getRegions() );
		}
		if ( getMaxResults() != 0 ) {
			parameters.put( "max", Integer.toString( getMaxResults() ) );
		}
		return parameters;
	}


	public String getAppId() {
		return m_appId;
	}


	public void setAppId( String appId ) {
		m_appId = appId;
	}


	public String getUserId() {
		return m_userId;
	}


	public void setUserId( String userId ) {
		m_userId = userId;
	}


	public String getLocation() {
		return m_location;
	}


	public void setLocation( String location ) {
		m_location = location;
	}


	public String getDevice() {
		return m_device;
	}


	public void setDevice( String device ) {
		m_device = device;
	}


	public String getNetwork() {
		return m_network;
	}


	public void setNetwork( String network ) {
		m_network = network;
	}


	public String getRegions() {
		return m_regions;
	}


	public void setRegions( String regions ) {
		m_regions = regions;
	}


	public int getMaxResults() {
		return m_maxResults;
	}


	public void setMaxResults( int maxResults ) {
		m_maxResults = maxResults;
	}

	
	public String getVersion() {
		return m_version;
	}


	public void setVersion(String version) {
		this.m_version = version;
	}


	public String getAnonId() {
		return m_anonId;
	}


	public void setAnonId(String anonId) {
		this.m_anonId = anonId;
	}
	

}
