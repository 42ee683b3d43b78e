/*
 * Models an LLRP custom parameter that carries an UnsignedShort word count and any nested Custom
 * parameters, and converts it to and from the binary bit list and JDOM XML forms. The no-arg and
 * XML constructors set the vendor identifier and subtype to the class constants. The bit-list and
 * Custom constructors take both values from the decoded data instead. Binary encoding writes
 * vendor identifier, subtype, word count and then each nested Custom in list order, and binary
 * decoding reads them back in that same order. The XML form uses WordCount and Custom child
 * elements.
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

public class ImpinjBlockWriteWordCount extends Custom{
	/**
	 * Decoding compares the incoming vendor identifier and subtype against these constants, but a
	 * mismatch is only logged.
	 */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(41);
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);
	private static final Logger LOGGER = Logger.getLogger(ImpinjBlockWriteWordCount.class);
	protected UnsignedShort wordCount ;
	/**
	 * Starts empty rather than null, so encoding an instance that never had the list set emits no
	 * nested parameters.
	 */
	private List< Custom > customList = new LinkedList<Custom>();
	public ImpinjBlockWriteWordCount(){
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	public ImpinjBlockWriteWordCount(LLRPBitList list) {
		decodeBinary(list);
	}
	
	public ImpinjBlockWriteWordCount (Element element) throws InvalidLLRPMessageException {
		this.vendorIdentifier = new org.llrp.ltk.types.UnsignedInteger(25882);
		this.parameterSubtype = new org.llrp.ltk.types.UnsignedInteger(41);
		decodeXML(element);
	}

	/**
	 * Re-encodes a generic Custom and parses those bits as this type, so the vendor identifier and
	 * subtype come from that Custom, not from the constants.
	 */
	public ImpinjBlockWriteWordCount(Custom custom) {
		decodeBinary(custom.encodeBinary());
	}

	
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		//encode all fields to one single Bitstring
		
		if(this.vendorIdentifier == null){
			String message = " vendorIdentifier not set";
			LOGGER.warn(message);
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if(this.parameterSubtype == null){
			String message = " parameterSubtype not set";
			LOGGER.warn(message);
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if(this.wordCount == null){
			String message = " wordCount not set";
			LOGGER.warn(message);
		}
		resultBits.append(wordCount.encodeBinary());
		if(this.customList == null){
			String message = " customList not set";
			LOGGER.info(message);
		}
		// Nested parameters follow the word count in list order, which is where
		// decodeBinarySpecific looks for them.
		for(Custom field : customList){
			resultBits.append(field.encodeBinary());
		}
		
		return resultBits;
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {
		// The caller's namespace is replaced, so the element and its WordCount child always use
		// this fixed prefixed namespace.
		ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
		Element element = new Element(name, ns);
		if(this.wordCount == null){
			String message = " wordCount not set";
			LOGGER.warn(message);
			// Unlike binary encoding, XML encoding refuses a missing word count by throwing
			// MissingParameterException.
			throw new MissingParameterException(message);
		}
		element.addContent(wordCount.encodeXML("WordCount", ns));
		if(this.customList == null){
			String message = "customList not set";
			LOGGER.info(message);
		}else{
			for(Custom field : customList){
				// Each child element is named by its class name with the package prefix removed;
				// for a plain Custom this gives the name Custom.
				element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".",""), ns));
			}
		}

		return element;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		int position = 0;
		int tempLength = 0;
		 vendorIdentifier = new UnsignedInteger(binary.subList(
				Integer.valueOf(position),
				Integer.valueOf(UnsignedInteger.length())));

		position += UnsignedInteger.length();
		 parameterSubtype = new UnsignedInteger(binary.subList(
				Integer.valueOf(position),
				Integer.valueOf(UnsignedInteger.length())));

		position += UnsignedInteger.length();
		// A wrong vendor identifier or subtype is logged as an error, and decoding carries on
		// regardless.
		if(!vendorIdentifier.equals(VENDOR_ID))
			{LOGGER.error("custom vendor identifier -" + this.vendorIdentifier + "- does not match -"+VENDOR_ID+"-.");}
		if(!parameterSubtype.equals(PARAMETER_SUBTYPE))
			{LOGGER.error("custom subtype " + parameterSubtype
					+ " identifier does not match " + PARAMETER_SUBTYPE + ".");}

		wordCount = new UnsignedShort(binary.subList(Integer.valueOf(position),
				Integer.valueOf(UnsignedShort.length())));
		position += UnsignedShort.length();
		customList = new LinkedList<Custom>();
		//keep on processing while more data available
		//check for availability of optional field
		while (position < binary.length()) {
			boolean atLeastOnce = false;
			SignedShort type = new SignedShort(binary.subList(
							Integer.valueOf(position + 6), //ignore reserved
							Integer.valueOf(10)));
			int tempByteLength = new UnsignedShort(binary.subList(
						Integer.valueOf(position + 16),    //skip reserved and type
						Integer.valueOf(16))
				).toShort();
			tempLength = tempByteLength*8;

			// A zero length or any type other than Custom ends the loop, and the remaining bits
			// stay undecoded.
			if (tempLength > 0 && type != null && type.equals(Custom.TYPENUM)) {
				Custom cus = new Custom(binary.subList(
						Integer.valueOf(position), Integer.valueOf(tempLength)));
				customList.add(cus);
				position += tempLength;
				atLeastOnce = true;
			} else {
				break;
			}
		}
	}
	
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp = null;
	    List<Element> tempList = null;
		boolean atLeastOnce = false;
		
		// A missing WordCount child leaves wordCount as it was, which is null on a new instance,
		// so a later encodeXML would throw.
		temp = element.getChild("WordCount", element.getNamespace());
		if(temp != null){
			this.wordCount = new UnsignedShort(temp);
		}

		// The list is replaced on every call, so decoding twice does not accumulate entries.
		customList = new LinkedList<Custom>();
		tempList = element.getChildren("Custom", element.getNamespace());
		//fall back to the core llrp namespace
		if(tempList == null || tempList.isEmpty()){
			Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
			tempList = element.getChildren("Custom", llrpns);
		}
		if(tempList == null || tempList.isEmpty()){
			String message = "ImpinjBlockWriteWordCount misses optional parameter of type customList";
			LOGGER.info(message);
		}else{
			for(Element e : tempList){
				customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}
	}
	public void setWordCount(UnsignedShort wordCount) {
		this.wordCount = wordCount;
	}

	public void setCustomList(List<Custom> customList) {
		this.customList = customList;
	}

	public UnsignedShort getWordCount() {
		return this.wordCount;
	}
	
	public List<Custom> getCustomList() {
		return this.customList;
	}
	
	public void addToCustomList(Custom custom) {
		// Recreates the list if setCustomList was given null.
		if(this.customList == null){
			this.customList = new LinkedList<Custom>();
		}
		this.customList.add(custom);
	}

	public static Integer length(){
		int length = 0;
		return length;
	}
	
	@Override
	public java.lang.String getName() {
		String name = "$parameter.Name";
		return name;
	}


	
}
