/*
 * Wraps an LLRP unsigned short that may hold only the codes 0 to 2, and translates between code
 * and name for binary and XML encoding. Values set by program code are checked strictly: the int
 * and name constructors and both setters throw on anything unknown. Values decoded from an
 * LLRPBitList only log a warning.
 */
package org.llrp.ltk.generated.custom.enumerations;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj custom enumeration ImpinjFixedFrequencyMode, encoded as an unsigned short.
 */
public class ImpinjFixedFrequencyMode extends UnsignedShort implements LLRPEnumeration {
	public static final int Disabled = 0;
	public static final int Auto_Select = 1;
	public static final int Channel_List = 2;
	/**
	 * The single table of allowed code-to-name pairs; every validity check and both lookups read
	 * it.
	 */
	private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
	static {
		NAMES.put(Disabled, "Disabled");
		NAMES.put(Auto_Select, "Auto_Select");
		NAMES.put(Channel_List, "Channel_List");
	}
	private static final Logger LOGGER = Logger.getLogger(ImpinjFixedFrequencyMode.class);

	public ImpinjFixedFrequencyMode() {
		// Starts at code 0, which is the name Disabled.
		super(0);
	}

	public ImpinjFixedFrequencyMode(int value) {
		super(value);
		// A code outside the table, e.g. 3, throws after the super constructor has already stored
		// it.
		if (!isValidValue(value)) {
			throw new IllegalArgumentException("Value " + value + " not allowed for ImpinjFixedFrequencyMode");
		}
	}

	public ImpinjFixedFrequencyMode(LLRPBitList list) {
		super(list);
		// A decoded value is only warned about, so an unknown code from a reader still parses, and
		// toString then returns null.
		if (!isValidValue(intValue())) {
			LOGGER.warn("Value " + intValue() + " not allowed for ImpinjFixedFrequencyMode");
		}
	}

	public ImpinjFixedFrequencyMode(Element element) {
		// The XML holds the name, not the number, so the text "Auto_Select" becomes code 1. The
		// text is not trimmed, and surrounding whitespace makes the name unknown.
		this(element.getText());
	}

	public ImpinjFixedFrequencyMode(String name) {
		// Starts at 0 so that set(name) can replace it; an unknown name throws.
		super(0);
		set(name);
	}

	public final void set(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("Name " + name + " not allowed for ImpinjFixedFrequencyMode");
		}
		// The value field comes from UnsignedShort. The name was checked first, so the -1 that
		// getValue returns for an unknown name is never stored.
		this.value = getValue(name);
	}

	public final void set(int value) {
		if (!isValidValue(value)) {
			throw new IllegalArgumentException("Value " + value + " not allowed for ImpinjFixedFrequencyMode");
		}
		this.value = value;
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {
		Element element = new Element(name, ns);
		// Writes the name as element text, which is what the Element constructor reads back.
		element.setContent(new org.jdom.Text(toString()));
		return element;
	}

	@Override
	public String toString() {
		return getName(value);
	}

	public boolean isValidValue(int value) {
		return NAMES.containsKey(value);
	}

	public final int getValue(String name) {
		// A linear search through the table, where -1 means no code has that name.
		for (Map.Entry<Integer, String> e : NAMES.entrySet()) {
			if (e.getValue().equals(name)) {
				return e.getKey();
			}
		}
		return -1;
	}

	public final String getName(int value) {
		return NAMES.get(value);
	}

	public boolean isValidName(String name) {
		return NAMES.containsValue(name);
	}

	public static int length() {
		// The same bit length as a plain UnsignedShort, since the enumeration travels as one.
		return UnsignedShort.length();
	}
}
