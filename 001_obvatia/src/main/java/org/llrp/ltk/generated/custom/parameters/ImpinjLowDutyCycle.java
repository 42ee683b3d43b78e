/*
 * Models one vendor custom parameter that holds a low-duty-cycle mode and two unsigned 16-bit
 * values (emptyFieldTimeout and fieldPingInterval), followed by any number of nested Custom
 * parameters. An instance is filled from a bit list, from a JDOM element or from another Custom,
 * and is written back as bits or as XML. The binary encoder and decoder must keep the same order:
 * vendor identifier, subtype, mode, timeout, interval, then the nested list. The XML path skips
 * the identifiers and covers only the fields and the nested list.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ImpinjLowDutyCycleMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * custom parameter.
 * 
 */

public class ImpinjLowDutyCycle extends Custom {
	//Parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(28);
	//Vendor identifiers
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

	private static final Logger LOGGER = Logger.getLogger(ImpinjLowDutyCycle.class);
	/**
	 * The XML encoder throws MissingParameterException if any of these three fields is null, so
	 * all of them must be set before encodeXML is called.
	 */
	protected ImpinjLowDutyCycleMode lowDutyCycleMode;
	protected UnsignedShort emptyFieldTimeout;
	protected UnsignedShort fieldPingInterval;


	/**
	 * Optional nested Custom parameters. The list starts empty, and each decode replaces it with a
	 * fresh list. It may also be set to null through setCustomList, and both encoders accept a
	 * null list.
	 */
	private List<Custom> customList = new LinkedList<Custom>();


	/**
	 * Constructor for ImpinjLowDutyCycle.
	 * 
	 */

	public ImpinjLowDutyCycle() {
		super();
		// Presets the identifiers from the constants so that a newly built instance encodes with
		// this vendor and subtype.
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	/**
	 * Constructor for ImpinjLowDutyCycle.
	 * @param	list			LLRPBitList.
	 * 
	 */

	public ImpinjLowDutyCycle(LLRPBitList list) {
		// Nothing is preset here, so the identifiers, the fields and the nested list all come from
		// the decoded bits.
		decodeBinary(list);
	}

	/**
	 * Constructor for ImpinjLowDutyCycle.
	 * @param	element			Element
	 * @throws InvalidLLRPMessageException
	 *             the invalid llrp message exception
	 * 
	 */
	public ImpinjLowDutyCycle (Element element) throws InvalidLLRPMessageException {
		super();
		// The identifiers are set first because decodeXML reads only the fields and the nested
		// list, not the identifiers.
		vendorIdentifier = new UnsignedInteger(25882);
		parameterSubtype = new UnsignedInteger(28);
		decodeXML(element);
	}

	@SuppressWarnings("unchecked")
	public ImpinjLowDutyCycle(Custom custom) {
		super();
		// Turns a generic Custom into this type by encoding it to bits and decoding those bits
		// again. A mismatched vendor or subtype is only logged by decodeBinarySpecific.
		decodeBinary(custom.encodeBinary());
	}

	/**
	 * @see org.llrp.ltk.types.LLRPParameter#encodeBinarySpecific()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();

		if (this.vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");

		}

		// The order of appends here must match the read order in decodeBinarySpecific, or the
		// decoded fields shift.
		resultBits.append(vendorIdentifier.encodeBinary());

		if (this.parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");

		}

		resultBits.append(parameterSubtype.encodeBinary());

		if (this.lowDutyCycleMode == null) {
			LOGGER.warn(" lowDutyCycleMode not set");

		}

		resultBits.append(lowDutyCycleMode.encodeBinary());

		if (this.emptyFieldTimeout == null) {
			LOGGER.warn(" emptyFieldTimeout not set");

		}

		resultBits.append(emptyFieldTimeout.encodeBinary());

		if (this.fieldPingInterval == null) {
			LOGGER.warn(" fieldPingInterval not set");

		}

		resultBits.append(fieldPingInterval.encodeBinary());

		if (this.customList == null) {
			LOGGER.info(" customList not set");

		} else {
			// Nested parameters follow the fixed fields in list order, each carrying its own
			// header.
			for (Custom field : customList) {
				resultBits.append(field.encodeBinary());
			}
		}
		return resultBits;
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {

		// The ns argument is replaced by the fixed Impinj namespace, so this element and all its
		// children use that namespace whatever the caller passed.
		ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
		Element element = new Element(name, ns);

		if (this.lowDutyCycleMode == null) {
			LOGGER.warn(" lowDutyCycleMode not set");
			throw new MissingParameterException(" lowDutyCycleMode not set");
		}

		element.addContent(lowDutyCycleMode.encodeXML("LowDutyCycleMode", ns));

		if (this.emptyFieldTimeout == null) {
			LOGGER.warn(" emptyFieldTimeout not set");
			throw new MissingParameterException(" emptyFieldTimeout not set");
		}

		element.addContent(emptyFieldTimeout.encodeXML("EmptyFieldTimeout", ns));

		if (this.fieldPingInterval == null) {
			LOGGER.warn(" fieldPingInterval not set");
			throw new MissingParameterException(" fieldPingInterval not set");
		}

		element.addContent(fieldPingInterval.encodeXML("FieldPingInterval", ns));

		if (this.customList == null) {
			LOGGER.info("customList not set");

		} else {
			for (Custom field : customList) {
				// The child element name is the class name with its package prefix and dot
				// removed, so org.llrp.ltk.generated.parameters.Custom becomes Custom.
				element.addContent(field.encodeXML(field.getClass().getName()
						.replaceAll(field.getClass().getPackage().getName() + ".", ""), ns));
			}
		}

		return element;
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {

		int position = 0;


		int tempLength = 0;


		vendorIdentifier = new UnsignedInteger(binary.subList(position,	UnsignedInteger.length()));
		position += UnsignedInteger.length();

		parameterSubtype = new UnsignedInteger(binary.subList(position,	UnsignedInteger.length()));
		position += UnsignedInteger.length();

		// A mismatch is only logged, and decoding goes on with the bits as they are.
		if (!vendorIdentifier.equals(VENDOR_ID)) {
			LOGGER.error("custom vendor identifier -" + vendorIdentifier
					+ "- does not match -" + VENDOR_ID + "-.");
		}
		if (!parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom subtype " + parameterSubtype
					+ " identifier does not match " + PARAMETER_SUBTYPE + ".");
		}


		lowDutyCycleMode = new ImpinjLowDutyCycleMode(binary.subList(position,
				ImpinjLowDutyCycleMode.length()));
		position += ImpinjLowDutyCycleMode.length();

		emptyFieldTimeout = new UnsignedShort(binary.subList(position,
				UnsignedShort.length()));
		position += UnsignedShort.length();

		fieldPingInterval = new UnsignedShort(binary.subList(position,
				UnsignedShort.length()));
		position += UnsignedShort.length();


		// A fresh list discards any entries the instance held before this decode.
		this.customList = new LinkedList();

		while (position < binary.length()) {

			boolean atLeastOnce = false;

			// Reads the next subparameter's header without consuming it. The 10 bits at offset 6
			// are its type, and the 16 bits at offset 16 are its length in bytes.
			SignedShort _type = new SignedShort(
					binary.subList(position + 6, 10));
			int tempByteLength = new UnsignedShort(
					binary.subList(position + 16, 16)).toShort();
			// A length field of 12 bytes gives 96 bits, which is both the slice passed to Custom
			// and the distance the position advances.
			tempLength = tempByteLength * 8;
			// Requiring a positive length stops a zero-length header from looping without
			// advancing. Any non-Custom type ends the loop and leaves the remaining bits unread.
			if (_type != null && _type.equals(Custom.TYPENUM) && tempLength > 0) {
				Custom cus = new Custom(binary.subList(position, tempLength));
				this.customList.add(cus);
				position += tempLength;
				atLeastOnce = true;
			}
			if (!atLeastOnce) {
				LOGGER.warn("unexpected parameter in customList");
				break;
			}
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {

		Element temp = null;
		List<Element> tempList = null;
		boolean atLeastOnce = false;

		// Children are looked up in the element's own namespace. A missing child leaves its field
		// unchanged, which after the XML constructor means null.
		temp = element.getChild("LowDutyCycleMode", element.getNamespace());

		if (temp != null) {
			lowDutyCycleMode = new ImpinjLowDutyCycleMode(temp);
		}

		temp = element.getChild("EmptyFieldTimeout", element.getNamespace());

		if (temp != null) {
			emptyFieldTimeout = new UnsignedShort(temp);
		}

		temp = element.getChild("FieldPingInterval", element.getNamespace());

		if (temp != null) {
			fieldPingInterval = new UnsignedShort(temp);
		}




		customList = new LinkedList<Custom>();

		tempList = element.getChildren("Custom", element.getNamespace());
		// Falls back to the core LLRP namespace only when no Custom child is found in the
		// element's namespace, so the two sets are never merged.
		if (tempList == null || tempList.isEmpty()) {
			Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
			tempList = element.getChildren("Custom", llrpns);
		}
		if (tempList != null && !tempList.isEmpty()) {
			for (Element e : tempList) {
				customList.add(new Custom(e));
				ImpinjLowDutyCycle.LOGGER.debug("adding Custom to customList ");
			}
		} else {

			ImpinjLowDutyCycle.LOGGER.info("ImpinjLowDutyCycle misses optional parameter of type customList");
		}


	}

	public void setLowDutyCycleMode(ImpinjLowDutyCycleMode lowDutyCycleMode) {
		this.lowDutyCycleMode = lowDutyCycleMode;
	}	

	public void setEmptyFieldTimeout(UnsignedShort emptyFieldTimeout) {
		this.emptyFieldTimeout = emptyFieldTimeout;
	}	

	public void setFieldPingInterval(UnsignedShort fieldPingInterval) {
		this.fieldPingInterval = fieldPingInterval;
	}	

	public void setCustomList(List<Custom> customList) {
		this.customList = customList;
	}

	public ImpinjLowDutyCycleMode getLowDutyCycleMode() {

		return lowDutyCycleMode;
	}

	public UnsignedShort getEmptyFieldTimeout() {

		return emptyFieldTimeout;
	}

	public UnsignedShort getFieldPingInterval() {

		return fieldPingInterval;
	}

	public List<Custom> getCustomList() {
		return customList;
	}

	@SuppressWarnings("unchecked")
	public void addToCustomList(Custom custom) {
		// Recreates the list if setCustomList(null) cleared it, so adding still works.
		if (customList == null) {
			customList = new LinkedList<Custom>();
		}
		customList.add(custom);
	}

	public static Integer length() {
		return 0;
	}

	@Override
	public String getName() {

		return "$parameter.Name";
	}
}
