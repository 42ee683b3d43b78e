/*
 * Encodes and decodes one vendor-specific LLRP custom parameter that carries a search-type value
 * and any Custom parameters nested after it, in both binary and XML form. In binary, the encoder
 * writes the vendor identifier, the subtype, the search type and then each nested Custom, and
 * decodeBinarySpecific reads them back in that same order. The XML decoder reads an
 * "InventorySearchMode" child and the "Custom" children, first in the element's own namespace and
 * then in the LLRP core namespace. The search type must be set before either encoder runs, or it
 * throws MissingParameterException.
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
import org.llrp.ltk.generated.custom.enumerations.ImpinjInventorySearchType;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * custom parameter: the inventory search mode of a C1G2 inventory command.
 */
public class ImpinjInventorySearchMode extends Custom {
	//Parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(23);
	//Vendor identifiers
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

	private static final Logger LOGGER = Logger.getLogger(ImpinjInventorySearchMode.class);
	/**
	 * Required on encode; stays null when a decoded XML element has no matching child.
	 */
	protected ImpinjInventorySearchType inventorySearchMode;

	/**
	 * Nested Custom parameters, written after the search type in the order they were added.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	public ImpinjInventorySearchMode() {
		super();
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	/**
	 * Sets no identifiers itself, because decodeBinary fills vendorIdentifier and parameterSubtype
	 * from the bits.
	 */
	public ImpinjInventorySearchMode(LLRPBitList list) {
		decodeBinary(list);
	}

	public ImpinjInventorySearchMode(Element element) throws InvalidLLRPMessageException {
		super();
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
		decodeXML(element);
	}

	public ImpinjInventorySearchMode(Custom custom) {
		super();
		// Turns a generic Custom into this type by re-encoding it to bits and decoding those bits
		// as this parameter.
		decodeBinary(custom.encodeBinary());
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		// The identifiers are appended first, so a missing search type fails only after work has
		// started; the partial list is dropped with the exception.
		if (this.inventorySearchMode == null) {
			LOGGER.warn(" inventorySearchMode not set");
			throw new MissingParameterException(" inventorySearchMode not set");
		}
		resultBits.append(inventorySearchMode.encodeBinary());
		if (customList != null) {
			for (Custom field : customList) {
				resultBits.append(field.encodeBinary());
			}
		}
		return resultBits;
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {
		// The namespace argument is always replaced by the vendor namespace, so a caller's
		// namespace has no effect here.
		ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
		Element element = new Element(name, ns);
		if (this.inventorySearchMode == null) {
			throw new MissingParameterException(" inventorySearchMode not set");
		}
		element.addContent(inventorySearchMode.encodeXML("InventorySearchMode", ns));
		if (customList != null) {
			for (Custom field : customList) {
				// Names each nested element after its class name with the package prefix stripped.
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
		vendorIdentifier = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		// A mismatch is only logged, and decoding goes on with the bits as given.
		if (!vendorIdentifier.equals(VENDOR_ID) || !parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom identifiers " + vendorIdentifier + "/" + parameterSubtype
					+ " do not match " + VENDOR_ID + "/" + PARAMETER_SUBTYPE + ".");
		}
		inventorySearchMode = new ImpinjInventorySearchType(binary.subList(position, ImpinjInventorySearchType.length()));
		position += ImpinjInventorySearchType.length();
		customList = new LinkedList<Custom>();
		while (position < binary.length()) {
			// Each nested parameter starts with a TLV header: a 10-bit type at bit offset 6 and a
			// 16-bit byte length at offset 16.
			SignedShort type = new SignedShort(binary.subList(position + 6, 10));
			// The length is in bytes and is turned into bits, so a length of 12 gives 96 bits to
			// consume.
			tempLength = new UnsignedShort(binary.subList(position + 16, 16)).toInteger() * 8;
			// Stopping on a non-Custom type or a length of zero or less ends the loop, which could
			// otherwise never advance position.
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
		temp = element.getChild("InventorySearchMode", element.getNamespace());
		if (temp != null) {
			inventorySearchMode = new ImpinjInventorySearchType(temp);
		}
		// Decoding replaces the list, so entries added before decodeXML are dropped.
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom", element.getNamespace());
		// Falls back to Custom children in the LLRP core namespace when none sit in the element's
		// own namespace.
		if (tempList == null || tempList.isEmpty()) {
			Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
			tempList = element.getChildren("Custom", llrpns);
		}
		for (Element e : tempList) {
			customList.add(new Custom(e));
		}
	}

	public void setInventorySearchMode(ImpinjInventorySearchType inventorySearchMode) {
		this.inventorySearchMode = inventorySearchMode;
	}

	public ImpinjInventorySearchType getInventorySearchMode() {
		return inventorySearchMode;
	}

	public List<Custom> getCustomList() {
		return customList;
	}

	public void addToCustomList(Custom custom) {
		// Recreates the list if it was ever nulled, so adding never fails on a null list.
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
		return "ImpinjInventorySearchMode";
	}
}
