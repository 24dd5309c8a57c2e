/*
 * Stores an interval as two optional epoch-millisecond values and converts to and from Date in the
 * accessors. Either end may be null. equals and hashCode compare the raw values, so two ranges are
 * equal when both starts and both ends match, with null matching only null.
 */
package com.soldanor.offers.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a time interval.
 */
public final class TimeRange implements Serializable, Cloneable {
	private static final long serialVersionUID = 9061445485295632310L;

	/**
	 * Kept as Long millis, so a Date passed to a setter or returned by a getter is never the
	 * stored object.
	 */
	private Long _start;
	private Long _end;

	public TimeRange() {
	}

	public TimeRange(Date start, Date end) {
		setStart(start);
		setEnd(end);
	}
	
	@Override
	public Object clone(){
		return new TimeRange(getStart(), getEnd());
	}
	
	@Override
	public String toString() {
		// Prints the raw millisecond values: a range from 1000 to 2000 prints as [1000-2000], and
		// an unset end prints as null.
		return ("[" + _start + "-" + _end + "]");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_end == null) ? 0 : _end.hashCode());
		result = prime * result + ((_start == null) ? 0 : _start.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TimeRange))
			return false;
		TimeRange other = (TimeRange) obj;
		if (_start == null) {
			if (other._start != null)
				return false;
		} else if (!_start.equals(other._start))
			return false;
		if (_end == null) {
			if (other._end != null)
				return false;
		} else if (!_end.equals(other._end))
			return false;
		return true;
	}


	public Date getStart() {
		Date result = null;
		if (_start != null) {
			result = new Date(_start.longValue());
		}
		return result;
	}

	/**
	 * Returns the stored millisecond value directly, or null when no start is set; getEndAsLong
	 * works the same way for the end.
	 */
	public Long getStartAsLong() {
		Long result = null;
		if (_start != null) {
			result = _start;
		}
		return result;
	}

	public Date getEnd() {
		Date result = null;
		if (_end != null) {
			result = new Date(_end.longValue());
		}
		return result;
	}

	public Long getEndAsLong() {
		Long result = null;
		if (_end != null) {
			result = _end;
		}
		return result;
	}

	/**
	 * A null Date clears the start instead of being rejected; setEnd behaves the same.
	 */
	public void setStart(Date start) {
		
		if (start != null) {
			this._start = start.getTime();
		} else {
			this._start = null;
		}
		
	}

	public void setEnd(Date end) {
		
		if (end != null) {
			this._end = end.getTime();
		} else {
			this._end = null;
		}
		
	}
}
