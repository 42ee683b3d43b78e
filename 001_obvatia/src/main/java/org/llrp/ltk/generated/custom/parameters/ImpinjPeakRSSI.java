/*
 * Models one vendor custom parameter that carries a signed 16-bit rSSI value, followed by any
 * number of nested Custom parameters. An instance is filled from bits, from a JDOM element or from
 * another Custom, and is written back as bits or XML. Binary encoding and decoding must agree on
 * the order: vendor identifier, subtype, rSSI, then the nested list. XML covers only rSSI and the
 * nested list.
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
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * custom parameter.
 * 
 */

public class ImpinjPeakRSSI extends Custom {
	//Parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(57);
	//Vendor identifiers
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

	private static final Logger LOGGER = Logger.getLogger(ImpinjPeakRSSI.class);
	/**
	 * Signed, unlike the unsigned fields of the sibling parameters. encodeXML throws
	 * MissingParameterException if it is unset.
	 */
	protected SignedShort rSSI;


	/**
	 * Optional nested parameters, replaced on each decode. Both encoders accept a null list.
	 */
	private List<Custom> customList = new LinkedList<Custom>();


	/**
	 * Constructor for ImpinjPeakRSSI.
	 * 
	 */

	public ImpinjPeakRSSI() {
		super();
		// Presets the identifiers so a new instance encodes with this vendor and subtype.
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	/**
	 * Constructor for ImpinjPeakRSSI.
	 * @param	list			LLRPBitList.
	 * 
	 */

	public ImpinjPeakRSSI(LLRPBitList list) {
		// All state, including the identifiers, is taken from the bits.
		decodeBinary(list);
	}

	/**
	 * Constructor for ImpinjPeakRSSI.
	 * @param	element			Element
	 * @throws InvalidLLRPMessageException
	 *             the invalid llrp message exception
	 * 
	 */
	public ImpinjPeakRSSI (Element element) throws InvalidLLRPMessageException {
		super();
		vendorIdentifier = new UnsignedInteger(25882);
		// The identifiers are preset because decodeXML does not read them.
		parameterSubtype = new UnsignedInteger(57);
		decodeXML(element);
	}

	@SuppressWarnings("unchecked")
	public ImpinjPeakRSSI(Custom custom) {
		super();
		// Converts a generic Custom into this type by encoding and then re-decoding its bits.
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

		// The append order must mirror the read order in decodeBinarySpecific.
		resultBits.append(vendorIdentifier.encodeBinary());

		if (this.parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");

		}

		resultBits.append(parameterSubtype.encodeBinary());

		if (this.rSSI == null) {
			LOGGER.warn(" rSSI not set");

		}

		resultBits.append(rSSI.encodeBinary());

		if (this.customList == null) {
			LOGGER.info(" customList not set");

		} else {
			for (Custom field : customList) {
				resultBits.append(field.encodeBinary());
			}
		}
		return resultBits;
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {

		// The caller's namespace is ignored in favour of the fixed Impinj namespace.
		ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
		Element element = new Element(name, ns);

		if (this.rSSI == null) {
			LOGGER.warn(" rSSI not set");
			throw new MissingParameterException(" rSSI not set");
		}

		element.addContent(rSSI.encodeXML("RSSI", ns));

		if (this.customList == null) {
			LOGGER.info("customList not set");

		} else {
			for (Custom field : customList) {
				// Each child is named after its class without the package prefix, so a plain
				// Custom becomes Custom.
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

		// An identifier mismatch is logged but does not stop decoding.
		if (!vendorIdentifier.equals(VENDOR_ID)) {
			LOGGER.error("custom vendor identifier -" + vendorIdentifier
					+ "- does not match -" + VENDOR_ID + "-.");
		}
		if (!parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom subtype " + parameterSubtype
					+ " identifier does not match " + PARAMETER_SUBTYPE + ".");
		}


		rSSI = new SignedShort(binary.subList(position,
				SignedShort.length()));
		// Advances by one signed-short width, so the nested list begins right after rSSI.
		position += SignedShort.length();


		this.customList = new LinkedList();

		while (position < binary.length()) {

			boolean atLeastOnce = false;

			// Reads the header in place: the type is 10 bits at offset 6, and the byte length is
			// 16 bits at offset 16.
			SignedShort _type = new SignedShort(
					binary.subList(position + 6, 10));
			int tempByteLength = new UnsignedShort(
					binary.subList(position + 16, 16)).toShort();
			// For example, a 16-byte length becomes 128 bits for both the slice and the step.
			tempLength = tempByteLength * 8;
			// The positive-length check keeps the loop moving. Any other type ends decoding of the
			// list.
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

		// A missing RSSI child leaves rSSI unchanged, normally null here.
		temp = element.getChild("RSSI", element.getNamespace());

		if (temp != null) {
			rSSI = new SignedShort(temp);
		}



		customList = new LinkedList<Custom>();

		tempList = element.getChildren("Custom", element.getNamespace());
		// Falls back to the core LLRP namespace only when no Custom children are found under the
		// element's namespace.
		if (tempList == null || tempList.isEmpty()) {
			Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
			tempList = element.getChildren("Custom", llrpns);
		}
		if (tempList != null && !tempList.isEmpty()) {
			for (Element e : tempList) {
				customList.add(new Custom(e));
				ImpinjPeakRSSI.LOGGER.debug("adding Custom to customList ");
			}
		} else {

			ImpinjPeakRSSI.LOGGER.info("ImpinjPeakRSSI misses optional parameter of type customList");
		}


	}

	public void setRSSI(SignedShort rSSI) {
		this.rSSI = rSSI;
	}	

	public void setCustomList(List<Custom> customList) {
		this.customList = customList;
	}

	public SignedShort getRSSI() {

		return rSSI;
	}

	public List<Custom> getCustomList() {
		return customList;
	}

	@SuppressWarnings("unchecked")
	public void addToCustomList(Custom custom) {
		// Recreates the list after setCustomList(null) so adding still works.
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
