/*
 * Records how one request went: its id, its response time in milliseconds, an outcome state, and
 * optional error and message text. It serves as its own HasRequestState: getRequestState returns
 * the object itself, and setRequestState copies another instance's five fields into it through
 * copyTo instead of swapping references. equals and hashCode use all five fields.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

public class RequestState implements Serializable, Cloneable, Copyable<RequestState>, HasRequestState {

	private static final long serialVersionUID = 3633325308619784980L;

	/**
	 * The outcome of the request: success or one of three kinds of error.
	 */
	public static enum State {
		OK,
		REQUEST_ERROR,
		USER_ERROR,
		UNKNOWN_ERROR;
	}

	private String _requestId;
	/**
	 * An Integer, so it can stay null when no time was recorded; equals and hashCode treat null as
	 * a value of its own.
	 */
	private Integer _responseTimeMsec;
	private State _state;
	private String _error;
	private String _message;

	public RequestState() {
	}

	public RequestState(String requestId, int responseTimeMsec, State state) {
		_requestId = requestId;
		// The int is autoboxed, so this constructor always sets a non-null response time.
		_responseTimeMsec = responseTimeMsec;
		_state = state;
	}

	public String getRequestId() {
		return _requestId;
	}

	public void setRequestId(String requestId) {
		_requestId = requestId;
	}

	public Integer getResponseTimeMsec() {
		return _responseTimeMsec;
	}

	public void setResponseTimeMsec(Integer responseTimeMsec) {
		_responseTimeMsec = responseTimeMsec;
	}

	public State getState() {
		return _state;
	}

	public void setState(State state) {
		_state = state;
	}

	public String getError() {
		return _error;
	}

	public void setError(String error) {
		_error = error;
	}

	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}

	@Override
	public RequestState getRequestState() {
		return this;
	}

	@Override
	public void setRequestState(RequestState requestState) {
		// Needs a non-null argument, because copyTo is called on it. After the call this instance
		// equals the argument, since copyTo fills every field that equals compares.
		requestState.copyTo(this);
	}

	@Override
	public void copyTo(RequestState copy) {
		// Overwrites all five fields of the target, nulls included, so none of the target's
		// earlier values survive.
		copy._error = this._error;
		copy._message = this._message;
		copy._requestId = this._requestId;
		copy._responseTimeMsec = this._responseTimeMsec;
		copy._state = this._state;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (!(obj instanceof RequestState))
			return false;
		RequestState other = (RequestState) obj;
		if (_error == null) {
			if (other._error != null)
				return false;
		} else if (!_error.equals(other._error))
			return false;
		if (_message == null) {
			if (other._message != null)
				return false;
		} else if (!_message.equals(other._message))
			return false;
		if (_requestId == null) {
			if (other._requestId != null)
				return false;
		} else if (!_requestId.equals(other._requestId))
			return false;
		if (_responseTimeMsec == null) {
			if (other._responseTimeMsec != null)
				return false;
		} else if (!_responseTimeMsec.equals(other._responseTimeMsec))
			return false;
		if (_state == null) {
			if (other._state != null)
				return false;
		} else if (!_state.equals(other._state))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 37;
		// With all fields null the result is 17 * 37^5 = 1178847269, which still fits in an int.
		int result = 17;
		result = prime * result + ((_error == null) ? 0 : _error.hashCode());
		result = prime * result + ((_message == null) ? 0 : _message.hashCode());
		result = prime * result + ((_requestId == null) ? 0 : _requestId.hashCode());
		result = prime * result + ((_responseTimeMsec == null) ? 0 : _responseTimeMsec.hashCode());
		result = prime * result + ((_state == null) ? 0 : _state.hashCode());
		return result;
	}

	@Override
	public Object clone() {
		RequestState clone = new RequestState(this.getRequestId(),
				0, this.getState());
		// response time may be unset; copy it as is
		clone.setResponseTimeMsec(this.getResponseTimeMsec());
		// Copying the error and the message as well makes the clone equal to this instance.
		clone.setError(this.getError());
		clone.setMessage(this.getMessage());
		return clone;
	}
	
}
