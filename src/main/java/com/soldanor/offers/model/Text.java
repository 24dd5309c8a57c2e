package com.soldanor.offers.model;

import java.io.Serializable;

/**
 * Encapsulates an item that has some type of formatted text.
 */
public final class Text implements Serializable, Cloneable
{
	/** Identifies a type of formatted text. */
	public static enum Type
	{
		TEXT,
		HTML4, 
		HTML5, 
		XHTML, 
		WIKI, 
		RTF
	};
	
	private static final long serialVersionUID = -3180452696625052645L;

	/** The storage for the text. */
	private String m_text;
	
	/** The format type of the text. */
	private Type m_type;

	public Text() {
		this("", Type.TEXT);
	}
	
	public Text(String text) {
		this(text, Type.TEXT);
	}
	
	/**
	 * Constructs a text of a specific format type.
	 * 
	 * @param text The text; null is stored as an empty string.
	 * @param type The format type of the text.
	 */
	public Text(String text, Type type) 
	{
		// Null becomes an empty string here. setText stores null as given, so equals and hashCode
		// must still handle a null text.
		m_text = (text!=null ? text : "");
		// The type is not checked and may be null.
		m_type = type;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return new Text(m_text, m_type);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_text == null) ? 0 : m_text.hashCode());
		result = prime * result + ((m_type == null) ? 0 : m_type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Text))
			return false;
		Text other = (Text) obj;
		if (m_text == null) {
			if (other.m_text != null)
				return false;
		} else if (!m_text.equals(other.m_text))
			return false;
		// Enum values are compared by identity, which is exact for enums.
		if (m_type != other.m_type)
			return false;
		return true;
	}

	/**
	 * Gets the text.
	 * @return The text.
	 */
	public String getText()
	{
		return m_text;
	}

	/**
	 * Sets the text. 
	 * @param text The text.
	 */
	public void setText(String text) 
	{
		m_text = text;
	}

	/**
	 * Gets the text format type.
	 * @return The text format type.
	 */
	public Type getType()
	{
		return m_type;
	}

	/**
	 * Sets the text format type. 
	 * @param type The text format type.
	 */
	public void setType(Type type) 
	{
		m_type = type;
	}

    @Override
    public String toString()
    {
        // Only the text is shown; the type is left out.
        return "Text [m_text=" + m_text + "]";
    }
}
