/*
 * Models an LLRP custom parameter that holds a mode index, a session value, and zero or more
 * C1G2Filter and Custom sub-parameters, and converts it between the binary bit list and JDOM XML
 * forms. The no-arg and XML constructors set the vendor identifier and subtype to the class
 * constants, while the bit-list and Custom constructors take them from the decoded data. Binary
 * encoding writes vendor identifier, subtype, mode index, session, six reserved bits, every filter
 * and then every Custom parameter. Binary decoding expects that exact order, so filters must come
 * before custom parameters. The XML form uses ModeIndex, Session, C1G2Filter and Custom children.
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
import org.llrp.ltk.generated.parameters.C1G2Filter;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.TwoBitField;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class ImpinjC1G2LocationConfig extends Custom{
	/**
	 * Decoding compares incoming values against this subtype and vendor identifier and only logs
	 * an error on a mismatch.
	 */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1543);
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);
	private static final Logger LOGGER = Logger.getLogger(ImpinjC1G2LocationConfig.class);
	protected UnsignedShort modeIndex ;
	protected TwoBitField session ;
	/**
	 * Six reserved bits are written after the session; decoding skips over their width and never
	 * reads their value.
	 */
	private  BitList reserved0 = new BitList( 6);
	/**
	 * Both lists start empty rather than null, so encoding a fresh instance emits no
	 * sub-parameters.
	 */
	private List< C1G2Filter > c1G2FilterList = new LinkedList<C1G2Filter>();
	private List< Custom > customList = new LinkedList<Custom>();
	public ImpinjC1G2LocationConfig(){
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	public ImpinjC1G2LocationConfig(LLRPBitList list) {
		decodeBinary(list);
	}
	
	public ImpinjC1G2LocationConfig (Element element) throws InvalidLLRPMessageException {
		this.vendorIdentifier = new org.llrp.ltk.types.UnsignedInteger(25882);
		this.parameterSubtype = new org.llrp.ltk.types.UnsignedInteger(1543);
		decodeXML(element);
	}

	/**
	 * Re-encodes a generic Custom and parses the bits as this type, so vendor identifier and
	 * subtype come from that Custom's data.
	 */
	public ImpinjC1G2LocationConfig(Custom custom) {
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
		if(this.modeIndex == null){
			String message = " modeIndex not set";
			LOGGER.warn(message);
		}
		resultBits.append(modeIndex.encodeBinary());
		if(this.session == null){
			String message = " session not set";
			LOGGER.warn(message);
		}
		// Session is written right after the mode index and before the reserved bits, matching the
		// offsets decodeBinarySpecific reads.
		resultBits.append(session.encodeBinary());
		resultBits.append(reserved0.encodeBinary());
		if(this.c1G2FilterList == null){
			String message = " c1G2FilterList not set";
			LOGGER.info(message);
		}
		// All filters are written before any Custom parameter. Swapping these loops would break
		// decoding, because the filter loop stops at the first header that is not a filter.
		for(C1G2Filter field : c1G2FilterList){
			resultBits.append(field.encodeBinary());
		}
		if(this.customList == null){
			String message = " customList not set";
			LOGGER.info(message);
		}
		for(Custom field : customList){
			resultBits.append(field.encodeBinary());
		}
		
		return resultBits;
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {
		// The caller's namespace is discarded, and every child is encoded under this fixed
		// prefixed namespace.
		ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
		Element element = new Element(name, ns);
		if(this.modeIndex == null){
			String message = " modeIndex not set";
			LOGGER.warn(message);
			// XML encoding throws MissingParameterException for a missing mode index or session,
			// whereas binary encoding only logs a warning first.
			throw new MissingParameterException(message);
		}
		element.addContent(modeIndex.encodeXML("ModeIndex", ns));
		if(this.session == null){
			String message = " session not set";
			LOGGER.warn(message);
			throw new MissingParameterException(message);
		}
		element.addContent(session.encodeXML("Session", ns));
		if(this.c1G2FilterList == null){
			String message = "c1G2FilterList not set";
			LOGGER.info(message);
		}else{
			for(C1G2Filter field : c1G2FilterList){
				// Child elements are named by their class name with the package prefix stripped,
				// so a C1G2Filter instance becomes a C1G2Filter element.
				element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".",""), ns));
			}
		}
		if(this.customList == null){
			String message = "customList not set";
			LOGGER.info(message);
		}else{
			for(Custom field : customList){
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
		// A mismatched vendor identifier or subtype is logged, but the remaining fields are still
		// decoded.
		if(!vendorIdentifier.equals(VENDOR_ID))
			{LOGGER.error("custom vendor identifier -" + this.vendorIdentifier + "- does not match -"+VENDOR_ID+"-.");}
		if(!parameterSubtype.equals(PARAMETER_SUBTYPE))
			{LOGGER.error("custom subtype " + parameterSubtype
					+ " identifier does not match " + PARAMETER_SUBTYPE + ".");}

		modeIndex = new UnsignedShort(binary.subList(Integer.valueOf(position),
				Integer.valueOf(UnsignedShort.length())));
		position += UnsignedShort.length();

		session = new TwoBitField(binary.subList(Integer.valueOf(position),
				Integer.valueOf(TwoBitField.length())));
		position += TwoBitField.length();

		// Advancing past the reserved bits leaves position at the first sub-parameter header.
		position += this.reserved0.length();
		c1G2FilterList = new LinkedList<C1G2Filter>();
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

			// The first header with a zero length or a non-filter type ends this loop without
			// consuming it, leaving it for the Custom loop below.
			if (tempLength > 0 && type.equals(C1G2Filter.TYPENUM)) {
				C1G2Filter tempParam = new C1G2Filter(binary.subList(
						Integer.valueOf(position), Integer.valueOf(tempLength)));

				c1G2FilterList.add(tempParam);
				position += tempLength;
			} else {
				break;
			}
		}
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

			// Only positive-length headers whose type equals Custom.TYPENUM are taken as nested
			// Custom parameters.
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
		
		// A missing ModeIndex or Session child leaves that field unchanged, which is null on a new
		// instance, so encodeXML would later throw.
		temp = element.getChild("ModeIndex", element.getNamespace());
		if(temp != null){
			this.modeIndex = new UnsignedShort(temp);
		}
		
		temp = element.getChild("Session", element.getNamespace());
		if(temp != null){
			this.session = new TwoBitField(temp);
		}

		// Each list is replaced on every call, so repeated decoding does not append to earlier
		// results.
		c1G2FilterList = new LinkedList<C1G2Filter>();
		tempList = element.getChildren("C1G2Filter", element.getNamespace());
		//fall back to the core llrp namespace
		if(tempList == null || tempList.isEmpty()){
			Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
			tempList = element.getChildren("C1G2Filter", llrpns);
		}
		if(tempList == null || tempList.isEmpty()){
			String message = "ImpinjC1G2LocationConfig misses optional parameter of type c1G2FilterList";
			LOGGER.info(message);
		}else{
			for(Element e : tempList){
				c1G2FilterList.add(new C1G2Filter(e));
				LOGGER.debug("adding C1G2Filter to c1G2FilterList ");
			}
		}
		customList = new LinkedList<Custom>();
		tempList = element.getChildren("Custom", element.getNamespace());
		//fall back to the core llrp namespace
		if(tempList == null || tempList.isEmpty()){
			Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
			tempList = element.getChildren("Custom", llrpns);
		}
		if(tempList == null || tempList.isEmpty()){
			String message = "ImpinjC1G2LocationConfig misses optional parameter of type customList";
			LOGGER.info(message);
		}else{
			for(Element e : tempList){
				customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}
	}
	public void setModeIndex(UnsignedShort modeIndex) {
		this.modeIndex = modeIndex;
	}

	public void setSession(TwoBitField session) {
		this.session = session;
	}

	public void setC1G2FilterList(List<C1G2Filter> c1G2FilterList) {
		this.c1G2FilterList = c1G2FilterList;
	}

	public void setCustomList(List<Custom> customList) {
		this.customList = customList;
	}

	public UnsignedShort getModeIndex() {
		return this.modeIndex;
	}
	
	public TwoBitField getSession() {
		return this.session;
	}
	
	public List<C1G2Filter> getC1G2FilterList() {
		return this.c1G2FilterList;
	}
	
	public List<Custom> getCustomList() {
		return this.customList;
	}
	
	public void addToC1G2FilterList(C1G2Filter c1G2Filter) {
		// Recreates the list if it was set to null, so adding always succeeds.
		if(this.c1G2FilterList == null){
			this.c1G2FilterList = new LinkedList<C1G2Filter>();
		}
		this.c1G2FilterList.add(c1G2Filter);
	}
	
	public void addToCustomList(Custom custom) {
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
