/*
 * Models one vendor custom parameter that carries a single unsigned 16-bit retryCount, followed by
 * any number of nested Custom parameters. Instances are built from bits, from a JDOM element or
 * from another Custom, and are written back as bits or XML. The binary encoder and decoder share
 * one field order (vendor identifier, subtype, retryCount, nested list), while XML covers only
 * retryCount and the list.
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

public class ImpinjOpSpecRetryCount extends Custom {
	//Parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(63);
	//Vendor identifiers
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

	private static final Logger LOGGER = Logger.getLogger(ImpinjOpSpecRetryCount.class);
	/**
	 * encodeXML throws MissingParameterException when this is null.
	 */
	protected UnsignedShort retryCount;


	/**
	 * Optional nested parameters. The list is replaced on every decode and may be set to null,
	 * which both encoders handle by writing no nested entries.
	 */
	private List<Custom> customList = new LinkedList<Custom>();


	/**
	 * Constructor for ImpinjOpSpecRetryCount.
	 * 
	 */

	public ImpinjOpSpecRetryCount() {
		super();
		// Presets the identifiers from the constants so a new instance encodes with this vendor
		// and subtype.
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	/**
	 * Constructor for ImpinjOpSpecRetryCount.
	 * @param	list			LLRPBitList.
	 * 
	 */

	public ImpinjOpSpecRetryCount(LLRPBitList list) {
		// The identifiers come from the decoded bits rather than from the constants.
		decodeBinary(list);
	}

	/**
	 * Constructor for ImpinjOpSpecRetryCount.
	 * @param	element			Element
	 * @throws InvalidLLRPMessageException
	 *             the invalid llrp message exception
	 * 
	 */
	public ImpinjOpSpecRetryCount (Element element) throws InvalidLLRPMessageException {
		super();
		vendorIdentifier = new UnsignedInteger(25882);
		// The identifiers are set here because decodeXML never reads them.
		parameterSubtype = new UnsignedInteger(63);
		decodeXML(element);
	}

	@SuppressWarnings("unchecked")
	public ImpinjOpSpecRetryCount(Custom custom) {
		super();
		// Re-parses a generic Custom as this type through a binary round trip. An identifier
		// mismatch is only logged.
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

		// The append order must match the read order in decodeBinarySpecific.
		resultBits.append(vendorIdentifier.encodeBinary());

		if (this.parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");

		}

		resultBits.append(parameterSubtype.encodeBinary());

		if (this.retryCount == null) {
			LOGGER.warn(" retryCount not set");

		}

		resultBits.append(retryCount.encodeBinary());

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

		// Whatever namespace the caller passes is replaced by the fixed Impinj namespace.
		ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
		Element element = new Element(name, ns);

		if (this.retryCount == null) {
			LOGGER.warn(" retryCount not set");
			throw new MissingParameterException(" retryCount not set");
		}

		element.addContent(retryCount.encodeXML("RetryCount", ns));

		if (this.customList == null) {
			LOGGER.info("customList not set");

		} else {
			for (Custom field : customList) {
				// Names each child after its class with the package prefix and dot stripped, for
				// example Custom.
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

		// A mismatched vendor or subtype is logged, and decoding continues regardless.
		if (!vendorIdentifier.equals(VENDOR_ID)) {
			LOGGER.error("custom vendor identifier -" + vendorIdentifier
					+ "- does not match -" + VENDOR_ID + "-.");
		}
		if (!parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom subtype " + parameterSubtype
					+ " identifier does not match " + PARAMETER_SUBTYPE + ".");
		}


		retryCount = new UnsignedShort(binary.subList(position,
				UnsignedShort.length()));
		position += UnsignedShort.length();


		// Starts a fresh list, dropping entries held before this decode.
		this.customList = new LinkedList();

		while (position < binary.length()) {

			boolean atLeastOnce = false;

			// Reads the next header in place: the type is 10 bits at offset 6, and the byte length
			// is 16 bits at offset 16.
			SignedShort _type = new SignedShort(
					binary.subList(position + 6, 10));
			int tempByteLength = new UnsignedShort(
					binary.subList(position + 16, 16)).toShort();
			// For example, a length field of 8 bytes becomes 64 bits, used both for the slice and
			// for the advance.
			tempLength = tempByteLength * 8;
			// A positive length is needed so the position always moves forward. A non-Custom type
			// stops the loop with the rest of the bits left unread.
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

		// If the child is absent, retryCount keeps its prior value, normally null after the XML
		// constructor.
		temp = element.getChild("RetryCount", element.getNamespace());

		if (temp != null) {
			retryCount = new UnsignedShort(temp);
		}



		customList = new LinkedList<Custom>();

		tempList = element.getChildren("Custom", element.getNamespace());
		// The core LLRP namespace is tried only when the element's own namespace yields no Custom
		// children.
		if (tempList == null || tempList.isEmpty()) {
			Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
			tempList = element.getChildren("Custom", llrpns);
		}
		if (tempList != null && !tempList.isEmpty()) {
			for (Element e : tempList) {
				customList.add(new Custom(e));
				ImpinjOpSpecRetryCount.LOGGER.debug("adding Custom to customList ");
			}
		} else {

			ImpinjOpSpecRetryCount.LOGGER.info("ImpinjOpSpecRetryCount misses optional parameter of type customList");
		}


	}

	public void setRetryCount(UnsignedShort retryCount) {
		this.retryCount = retryCount;
	}	

	public void setCustomList(List<Custom> customList) {
		this.customList = customList;
	}

	public UnsignedShort getRetryCount() {

		return retryCount;
	}

	public List<Custom> getCustomList() {
		return customList;
	}

	@SuppressWarnings("unchecked")
	public void addToCustomList(Custom custom) {
		// Rebuilds the list if it was set to null.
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
