/*
 * Typed Custom parameter with vendor 25882 and subtype 26, holding a fixed-frequency mode, a
 * reserved short and a channel list, followed by optional nested Custom parameters. It converts
 * between these fields and a bit list or an Impinj-namespace XML element. Encoding requires mode,
 * reserved and channel list to be set, and throws MissingParameterException otherwise. Decoding
 * only logs identifiers that do not match, and stops collecting nested parameters at the first one
 * that is not a Custom.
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
import org.llrp.ltk.generated.custom.enumerations.ImpinjFixedFrequencyMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

/**
 * custom parameter: the fixed-frequency mode and its channel list.
 */
public class ImpinjFixedFrequencyList extends Custom {
	//Parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(26);
	//Vendor identifiers
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

	private static final Logger LOGGER = Logger.getLogger(ImpinjFixedFrequencyList.class);
	protected ImpinjFixedFrequencyMode fixedFrequencyMode;
	/**
	 * Defaults to 0, so the encoders' null check fails only after setting this to null by other
	 * means.
	 */
	protected UnsignedShort reserved = new UnsignedShort(0);
	/**
	 * Required for encoding, and null until it is set or decoded.
	 */
	protected UnsignedShortArray channelList;

	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Presets the identifiers so that encodeBinarySpecific can write them without any decoding.
	 */
	public ImpinjFixedFrequencyList() {
		super();
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	/**
	 * Does not preset the identifiers; decodeBinarySpecific reads them from the bits instead.
	 */
	public ImpinjFixedFrequencyList(LLRPBitList list) {
		decodeBinary(list);
	}

	/**
	 * The identifiers are preset because decodeXML never reads them from the element.
	 */
	public ImpinjFixedFrequencyList(Element element) throws InvalidLLRPMessageException {
		super();
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
		decodeXML(element);
	}

	/**
	 * Turns a generic Custom into this typed form by re-encoding it to bits and decoding those
	 * bits again.
	 */
	public ImpinjFixedFrequencyList(Custom custom) {
		super();
		decodeBinary(custom.encodeBinary());
	}

	/**
	 * Layout in bits: 32 vendor, 32 subtype, 16 mode, 16 reserved, a 16-bit channel count and 16
	 * bits per channel, then nested Customs.
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		if (this.fixedFrequencyMode == null) {
			LOGGER.warn(" fixedFrequencyMode not set");
			throw new MissingParameterException(" fixedFrequencyMode not set");
		}
		resultBits.append(fixedFrequencyMode.encodeBinary());
		if (this.reserved == null) {
			LOGGER.warn(" reserved not set");
			throw new MissingParameterException(" reserved not set");
		}
		resultBits.append(reserved.encodeBinary());
		if (this.channelList == null) {
			LOGGER.warn(" channelList not set");
			throw new MissingParameterException(" channelList not set");
		}
		resultBits.append(channelList.encodeBinary());
		if (customList != null) {
			for (Custom field : customList) {
				resultBits.append(field.encodeBinary());
			}
		}
		return resultBits;
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {
		// Ignores the namespace passed in, so the element and all its children use the Impinj
		// namespace.
		ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
		Element element = new Element(name, ns);
		if (this.fixedFrequencyMode == null) {
			throw new MissingParameterException(" fixedFrequencyMode not set");
		}
		element.addContent(fixedFrequencyMode.encodeXML("FixedFrequencyMode", ns));
		if (this.reserved == null) {
			throw new MissingParameterException(" reserved not set");
		}
		element.addContent(reserved.encodeXML("Reserved", ns));
		if (this.channelList == null) {
			throw new MissingParameterException(" channelList not set");
		}
		element.addContent(channelList.encodeXML("ChannelList", ns));
		if (customList != null) {
			for (Custom field : customList) {
				element.addContent(field.encodeXML(field.getClass().getName()
						.replaceAll(field.getClass().getPackage().getName() + ".", ""), ns));
			}
		}
		return element;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		int position = 0;
		int tempLength = 0;
		// Identifiers are read from the data, not assumed, so a mismatch can be reported below.
		vendorIdentifier = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		// A mismatch is only logged, and decoding goes on with the fields that follow.
		if (!vendorIdentifier.equals(VENDOR_ID) || !parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom identifiers " + vendorIdentifier + "/" + parameterSubtype
					+ " do not match " + VENDOR_ID + "/" + PARAMETER_SUBTYPE + ".");
		}
		fixedFrequencyMode = new ImpinjFixedFrequencyMode(binary.subList(position, ImpinjFixedFrequencyMode.length()));
		position += ImpinjFixedFrequencyMode.length();
		reserved = new UnsignedShort(binary.subList(position, UnsignedShort.length()));
		position += UnsignedShort.length();
		// The count prefix and the entries together give 16 + count × 16 bits; a count of 3 gives
		// 64 bits.
		tempLength = UnsignedShort.length()
				+ new UnsignedShort(binary.subList(position, UnsignedShort.length())).toInteger() * UnsignedShort.length();
		channelList = new UnsignedShortArray(binary.subList(position, tempLength));
		position += tempLength;
		customList = new LinkedList<Custom>();
		// Nested parameter headers have a 10-bit type at offset 6 and a byte length at offset 16,
		// which is multiplied by 8 to give bits.
		while (position < binary.length()) {
			SignedShort type = new SignedShort(binary.subList(position + 6, 10));
			tempLength = new UnsignedShort(binary.subList(position + 16, 16)).toInteger() * 8;
			// Stops, with a warning, at a parameter that is not a Custom or that has zero length,
			// so later bits are ignored.
			if (!type.equals(Custom.TYPENUM) || tempLength <= 0) {
				LOGGER.warn("unexpected parameter in customList");
				break;
			}
			customList.add(new Custom(binary.subList(position, tempLength)));
			position += tempLength;
		}
	}

	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp = null;
		// Children are looked up only in the element's own namespace; an absent child leaves its
		// field unchanged, which may be null, and encoding then fails.
		temp = element.getChild("FixedFrequencyMode", element.getNamespace());
		if (temp != null) {
			fixedFrequencyMode = new ImpinjFixedFrequencyMode(temp);
		}
		temp = element.getChild("Reserved", element.getNamespace());
		if (temp != null) {
			reserved = new UnsignedShort(temp);
		}
		temp = element.getChild("ChannelList", element.getNamespace());
		if (temp != null) {
			channelList = new UnsignedShortArray(temp);
		}
		// Replaces any earlier list, so decoding into an existing object drops Customs that were
		// added before.
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom", element.getNamespace());
		if (tempList == null || tempList.isEmpty()) {
			Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
			tempList = element.getChildren("Custom", llrpns);
		}
		for (Element e : tempList) {
			customList.add(new Custom(e));
		}
	}

	public void setFixedFrequencyMode(ImpinjFixedFrequencyMode fixedFrequencyMode) {
		this.fixedFrequencyMode = fixedFrequencyMode;
	}

	public ImpinjFixedFrequencyMode getFixedFrequencyMode() {
		return fixedFrequencyMode;
	}

	public void setChannelList(UnsignedShortArray channelList) {
		this.channelList = channelList;
	}

	public UnsignedShortArray getChannelList() {
		return channelList;
	}

	public List<Custom> getCustomList() {
		return customList;
	}

	public void addToCustomList(Custom custom) {
		if (customList == null) {
			customList = new LinkedList<Custom>();
		}
		customList.add(custom);
	}

	/**
	 * Returns 0; the encoded size depends on the channel count and on the nested parameters, so
	 * there is no fixed length.
	 */
	public static Integer length() {
		return 0;
	}

	@Override
	public String getName() {
		return "ImpinjFixedFrequencyList";
	}
}
