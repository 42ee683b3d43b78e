/*
 * Builds, encodes and decodes the Impinj reply (subtype 22) to IMPINJ_ENABLE_EXTENSIONS. It
 * carries one required LLRPStatus and any number of trailing Custom parameters. Binary encoding
 * writes the vendor identifier and subtype, then the status directly, with no reserved word. Both
 * decoders fail when the status is absent, and both encoders refuse to run until setLLRPStatus has
 * supplied one. XML errors are converted into InvalidLLRPMessageException.
 */
package org.llrp.ltk.generated.custom.messages;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.SignedByte;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UTF8String;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * This class encapsulates the LLRP message IMPINJ_ENABLE_EXTENSIONS_RESPONSE.
 */
public class IMPINJ_ENABLE_EXTENSIONS_RESPONSE extends LLRPMessage
{

	public static final UTF8String vendor = new UTF8String("Impinj");
	public static final UnsignedByte subtype = new UnsignedByte(new Integer(22).byteValue());
	public static final UnsignedInteger vendorIdentifier = new UnsignedInteger(25882);
	private static final Logger LOGGER = Logger.getLogger( IMPINJ_ENABLE_EXTENSIONS_RESPONSE.class.getName() );
	/**
	 * Names the message expected in reply to this one.
	 */
	public static final String RESPONSETYPE =  "";

	/**
	 * Filled only by decodeBinarySpecific; it stays null for objects that are built or decoded
	 * from XML.
	 */
	private SignedByte             messageSubtype;
	/**
	 * Required: binary and XML encoding both throw while this is null.
	 */
	protected LLRPStatus lLRPStatus;
	private List<Custom> customList = new LinkedList<Custom>();

	public IMPINJ_ENABLE_EXTENSIONS_RESPONSE()
	{
		setVersion(new BitList(	new Integer(0),
								new Integer(0),
								new Integer(1)));
	}

	public IMPINJ_ENABLE_EXTENSIONS_RESPONSE(LLRPBitList list) throws InvalidLLRPMessageException
	{
		this.decodeBinary(list.toByteArray());
	}

	public IMPINJ_ENABLE_EXTENSIONS_RESPONSE(byte[] byteArray) throws InvalidLLRPMessageException
	{
		this.decodeBinary(byteArray);
	}

	public IMPINJ_ENABLE_EXTENSIONS_RESPONSE(Document document) throws InvalidLLRPMessageException
	{
		this.decodeXML(document);
	}

	/**
	 * Layout in bits: 32 vendor identifier, 8 subtype, the LLRPStatus parameter, then each Custom.
	 */
	public LLRPBitList encodeBinarySpecific() throws InvalidLLRPMessageException
	{
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(subtype.encodeBinary());
		// Checked after the identifiers have been appended, so a missing status discards the
		// partly built bit list.
		if (lLRPStatus == null)
		{
			throw new InvalidLLRPMessageException(" lLRPStatus not set");
		}
		resultBits.append(lLRPStatus.encodeBinary());
		for (Custom field : customList)
		{
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public void decodeBinarySpecific(LLRPBitList binary) throws InvalidLLRPMessageException
	{
		int position=0;
		int tempLength=0;
		position += UnsignedInteger.length();	//Skip 32bit vendorID
		messageSubtype = new SignedByte(binary.subList(position, SignedByte.length()));
		position += SignedByte.length();
		// The status header is read the same way as a Custom header: 6 reserved bits, a 10-bit
		// type, then the length in bytes at offset 16.
		SignedShort statusType = new SignedShort(binary.subList(position+6, 10));
		// Unlike the trailing Customs, which are skipped on a mismatch, a missing status aborts
		// decoding.
		if(!statusType.equals(LLRPStatus.TYPENUM))
		{
			throw new InvalidLLRPMessageException("parameter expected: LLRPStatus but received " + statusType);
		}
		// The byte length is converted to bits; a 10-byte status moves position forward by 80.
		tempLength = new UnsignedShort(binary.subList(position+10+6, UnsignedShort.length())).toInteger()*8;
		lLRPStatus = new LLRPStatus(binary.subList(position, tempLength));
		position += tempLength;
		customList = new LinkedList<Custom>();
		// Collects trailing Customs until a parameter of another type, or with zero length,
		// appears; anything after that is dropped.
		while(position < binary.length())
		{
			SignedShort type = new SignedShort(binary.subList(position+6, 10));
			tempLength = new UnsignedShort(binary.subList(position+10+6, UnsignedShort.length())).toInteger()*8;
			if(!type.equals(Custom.TYPENUM) || tempLength <= 0)
			{
				break;
			}
			customList.add(new Custom(binary.subList(position, tempLength)));
			position += tempLength;
		}
	}

	public void decodeXML(org.jdom.Document document) throws InvalidLLRPMessageException
	{
		try
		{
			Element root = document.getRootElement();
			Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
			String versionAttribute = root.getAttributeValue("Version");
			this.version = new BitList(3);
			// A missing Version attribute means version 1.
			this.version.setValue(new Integer(versionAttribute != null ? versionAttribute : "1"));
			messageID = new UnsignedInteger(root.getAttributeValue("MessageID"));
			Element temp = null;
			// LLRPStatus is looked up in the root's namespace first and falls back to the llrp
			// namespace, the same order used for Custom children.
			temp = root.getChild("LLRPStatus", root.getNamespace());
			if (temp == null)
			{
				temp = root.getChild("LLRPStatus", llrpns);
			}
			// The MissingParameterException is caught below and rethrown as
			// InvalidLLRPMessageException.
			if (temp == null) throw new MissingParameterException("parameter expected: LLRPStatus");
			lLRPStatus = new LLRPStatus(temp);
			customList = new LinkedList<Custom>();
			List<Element> tempList = root.getChildren("Custom", root.getNamespace());
			if (tempList == null || tempList.isEmpty())
			{
				tempList = root.getChildren("Custom", llrpns);
			}
			for (Element e : tempList)
			{
				customList.add(new Custom(e));
			}
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidLLRPMessageException(e.getMessage());
		}
		catch (MissingParameterException e)
		{
			throw new InvalidLLRPMessageException(e.getMessage());
		}
	}

	public org.jdom.Document encodeXML() throws InvalidLLRPMessageException
	{
		try
		{
			// Output always uses the Impinj namespace, for the root and for every child, including
			// LLRPStatus.
			Namespace ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
			Element root = new org.jdom.Element("IMPINJ_ENABLE_EXTENSIONS_RESPONSE",ns);
			root.addNamespaceDeclaration(Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0"));
			if (version == null) throw new MissingParameterException("Version not set");
			root.setAttribute("Version", version.toInteger().toString());
			if (messageID == null) throw new MissingParameterException("MessageID not set");
			root.setAttribute("MessageID", messageID.toString(10));
			// Version and MessageID are checked first, so a message missing several fields reports
			// the first one in that order.
			if (lLRPStatus == null) throw new MissingParameterException(" lLRPStatus not set");
			// The child element name is the simple class name, so the status is written as
			// "LLRPStatus".
			root.addContent(lLRPStatus.encodeXML(lLRPStatus.getClass().getSimpleName(), ns));
			for (Custom field : customList)
			{
				root.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""), ns));
			}
			return new org.jdom.Document(root);
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidLLRPMessageException(e.getMessage());
		}
		catch (MissingParameterException e)
		{
			throw new InvalidLLRPMessageException(e.getMessage());
		}
	}

	public void setLLRPStatus(LLRPStatus lLRPStatus)
	{
		this.lLRPStatus = lLRPStatus;
	}

	public LLRPStatus getLLRPStatus()
	{
		return lLRPStatus;
	}

	public List<Custom> getCustomList()
	{
		return customList;
	}

	/**
	 * Re-creates the list if it has been set to null; this keeps encodeBinarySpecific's loop from
	 * throwing.
	 */
	public void addToCustomList(Custom custom)
	{
		if (customList == null)
		{
			customList = new LinkedList<Custom>();
		}
		customList.add(custom);
	}

	public String getResponseType()
	{
		return RESPONSETYPE;
	}

	public String getName()
	{
		return "IMPINJ_ENABLE_EXTENSIONS_RESPONSE";
	}

	public SignedShort getTypeNum()
	{
		// CUSTOM_MESSAGE type; the subtype after the vendor identifier tells the messages apart.
		return new SignedShort(1023);
	}

	public SignedByte getMessageSubtype()
	{
		return messageSubtype;
	}
}
