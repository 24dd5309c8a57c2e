/*
 * Holds one link between a publisher and a source, together with its partnership type, editorial
 * strategy and state. The constructor and clone pass every value through the setters, which reject
 * nulls and copy the publisher and source ids next to the objects. Equality and hashing use the
 * source id, type, editorial strategy and state. The publisher is not compared, so two
 * partnerships that differ only in publisher are equal.
 */
package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * Represents a partnership between a {@link Publisher} and a {@link Source}
 */
public class SourcePartnership implements Serializable, Cloneable {

	private static final long serialVersionUID = -2976261442813682444L;

	private Publisher _publisher;
	private Source _source;
	private PartnershipType _type;
	private EditorialStrategy _editorialStrategy;
	private PartnershipState _state;
	
	/**
	 * Ids are read from the publisher and source at the moment they are set; equals and hashCode
	 * use _sourceId rather than the Source object.
	 */
	private String _publisherId;
	private String _sourceId;

	/**
	 * Leaves every field null; the non-null rules are checked only inside the setters.
	 */
	public SourcePartnership()
	{
	}
	
	/**
	 * Any null argument, or a publisher or source whose id is null, makes the matching setter
	 * throw IllegalArgumentException, and the constructor fails with it.
	 */
	public SourcePartnership(Publisher publisher, Source source, PartnershipType type, EditorialStrategy editorialStrategy, PartnershipState state)
	{
		setPublisher(publisher);
		setSource(source);
		setPartnershipType(type);
		setEditorialStrategy(editorialStrategy);
		setState(state);
	}
	
	public Publisher getPublisher() {
		return _publisher;
	}

	public void setPublisher(Publisher publisher) {
		if (publisher == null)
		{
			throw new IllegalArgumentException("Publisher must not be null.");
		}
		// The id is also required because it is copied into _publisherId here; a later change to
		// the publisher's own id does not reach that copy.
		if (publisher.getId() == null)
		{
			throw new IllegalArgumentException("Publisher ID must not be null.");
		}
			
		_publisher = publisher;
		_publisherId = publisher.getId();
	}
	
	public Source getSource() {
		return _source;
	}
	public void setSource(Source source) {
		if (source == null)
		{
			throw new IllegalArgumentException("Source must not be null.");
		}
		if (source.getId() == null)
		{
			throw new IllegalArgumentException("Source ID must not be null.");
		}

		// As with the publisher, the id is taken now, so equals keeps seeing the id the source had
		// when it was set.
		_source = source;
		_sourceId = source.getId();
	}
	
	public PartnershipType getPartnershipType() {
		return _type;
	}
	public void setPartnershipType(PartnershipType type) {
		if (type == null)
		{
			throw new IllegalArgumentException("Parternship type must not be null.");
		}
		_type = type;
	}
	
	public EditorialStrategy getEditorialStrategy() {
		return _editorialStrategy;
	}
	public void setEditorialStrategy(EditorialStrategy editorialStrategy) {
		if (editorialStrategy == null)
		{
			throw new IllegalArgumentException("Editorial strategy must not be null.");
		}
		_editorialStrategy = editorialStrategy;
	}
	
	public PartnershipState getState() {
		return _state;
	}
	public void setState(PartnershipState state) {
		if (state == null)
		{
			throw new IllegalArgumentException("State must not be null.");
		}
		_state = state;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (obj == null) return false;
		if (this == obj) return true;
		if (!(obj instanceof SourcePartnership)) return false;

		// Each field is compared null-safely; since the setters forbid null, the null branches
		// matter only for instances made with the default constructor and not fully set.
		SourcePartnership other = (SourcePartnership)obj;
		
		if (_editorialStrategy == null) {
			if (other._editorialStrategy != null) return false;
		} else if (!_editorialStrategy.equals(other._editorialStrategy)) return false;
		
		if (_sourceId == null) {
			if (other._sourceId != null) return false;
		} else if (!_sourceId.equals(other._sourceId)) return false;
		
		if (_type == null) {
			if (other._type != null) return false;
		} else if (!_type.equals(other._type)) return false;
		
		if (_state == null) {
			if (other._state != null) return false;
		} else if (!_state.equals(other._state)) return false;

		return true;
	}


	/**
	 * Mixes the fields that equals compares, using multiplier 37 from seed 17, so equal
	 * partnerships hash alike; a field still null adds 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 17;
		result = prime * result + ((_editorialStrategy == null) ? 0 : _editorialStrategy.hashCode());
		result = prime * result + ((_sourceId == null) ? 0 : _sourceId.hashCode());
		result = prime * result + ((_editorialStrategy == null) ? 0 : _editorialStrategy.hashCode());
		result = prime * result + ((_type == null) ? 0 : _type.hashCode());
		result = prime * result + ((_state == null) ? 0 : _state.hashCode());
		return result;
	}


	/**
	 * Builds the copy through the full constructor, so it shares the same Publisher and Source
	 * objects. On an instance with any field still null, a setter makes this throw
	 * IllegalArgumentException.
	 */
	@Override
    public Object clone(){
        return new SourcePartnership(this.getPublisher(),
        							this.getSource(),
									this.getPartnershipType(),
									this.getEditorialStrategy(),
									this.getState());
    }
}
