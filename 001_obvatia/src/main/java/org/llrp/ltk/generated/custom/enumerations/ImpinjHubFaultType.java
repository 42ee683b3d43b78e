/*
 * Wraps an LLRP unsigned short limited to the nine codes 0 to 8, and translates between code and
 * name for binary and XML encoding. Program-side values are checked strictly: the int and name
 * constructors and both setters throw. A value decoded from an LLRPBitList outside 0 to 8 is kept
 * and only logged as a warning, so received data never fails to parse because of it.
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
 * Impinj custom enumeration ImpinjHubFaultType, encoded as an unsigned short.
 */
public class ImpinjHubFaultType extends UnsignedShort implements LLRPEnumeration {
	public static final int No_Fault = 0;
	public static final int RF_Power = 1;
	public static final int RF_Power_On_Hub_1 = 2;
	public static final int RF_Power_On_Hub_2 = 3;
	public static final int RF_Power_On_Hub_3 = 4;
	public static final int RF_Power_On_Hub_4 = 5;
	public static final int No_Init = 6;
	public static final int Serial_Overflow = 7;
	public static final int Disconnected = 8;
	/**
	 * The one table of allowed code-to-name pairs; validation, toString and both lookups read it.
	 */
	private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
	static {
		NAMES.put(No_Fault, "No_Fault");
		NAMES.put(RF_Power, "RF_Power");
		NAMES.put(RF_Power_On_Hub_1, "RF_Power_On_Hub_1");
		NAMES.put(RF_Power_On_Hub_2, "RF_Power_On_Hub_2");
		NAMES.put(RF_Power_On_Hub_3, "RF_Power_On_Hub_3");
		NAMES.put(RF_Power_On_Hub_4, "RF_Power_On_Hub_4");
		NAMES.put(No_Init, "No_Init");
		NAMES.put(Serial_Overflow, "Serial_Overflow");
		NAMES.put(Disconnected, "Disconnected");
	}
	private static final Logger LOGGER = Logger.getLogger(ImpinjHubFaultType.class);

	public ImpinjHubFaultType() {
		// A default instance holds code 0, which is the name No_Fault.
		super(0);
	}

	public ImpinjHubFaultType(int value) {
		super(value);
		// A code outside 0 to 8, e.g. 9, throws after the super constructor has stored it.
		if (!isValidValue(value)) {
			throw new IllegalArgumentException("Value " + value + " not allowed for ImpinjHubFaultType");
		}
	}

	public ImpinjHubFaultType(LLRPBitList list) {
		super(list);
		// A decoded value is only warned about, and toString of such a value returns null.
		if (!isValidValue(intValue())) {
			LOGGER.warn("Value " + intValue() + " not allowed for ImpinjHubFaultType");
		}
	}

	public ImpinjHubFaultType(Element element) {
		// XML holds the name, e.g. "RF_Power_On_Hub_3" becomes code 4. The text is not trimmed, so
		// surrounding whitespace makes the name unknown and throws.
		this(element.getText());
	}

	public ImpinjHubFaultType(String name) {
		// Starts at 0 so that set(name) can replace it; an unknown name throws.
		super(0);
		set(name);
	}

	public final void set(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("Name " + name + " not allowed for ImpinjHubFaultType");
		}
		// Since the name was checked first, the -1 that getValue gives for a missing name is never
		// stored.
		this.value = getValue(name);
	}

	public final void set(int value) {
		// Accepts only codes present in the table, so the stored value always maps to a name.
		if (!isValidValue(value)) {
			throw new IllegalArgumentException("Value " + value + " not allowed for ImpinjHubFaultType");
		}
		this.value = value;
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {
		Element element = new Element(name, ns);
		// Writes the name as element text, which the Element constructor reads back to the same
		// code.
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
		// A linear search through the nine entries, where -1 means no code has that name.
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
		// The same bit length as an UnsignedShort, since the enumeration is encoded as one.
		return UnsignedShort.length();
	}
}
