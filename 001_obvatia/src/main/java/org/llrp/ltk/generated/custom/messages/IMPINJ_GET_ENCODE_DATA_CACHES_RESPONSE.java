package org.llrp.ltk.generated.custom.messages;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.parameters.ImpinjEncodeDataCache;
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
 * This class encapsulates the LLRP message IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE.
 */
public class IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE extends LLRPMessage
{

	public static final UTF8String vendor = new UTF8String("Impinj");
    public static final UnsignedByte subtype = new UnsignedByte(new Integer(155).byteValue());
    public static final UnsignedInteger vendorIdentifier = new UnsignedInteger(25882);
    private static final Logger LOGGER = Logger.getLogger( IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE.class.getName() );
    public static final String RESPONSETYPE =  "";
	
	private SignedByte             messageSubtype;
	private LLRPStatus             lLRPStatus;
	private List<ImpinjEncodeDataCache> impinjEncodeDataCacheList = new LinkedList<ImpinjEncodeDataCache>();
	private List<Custom>             customList = new LinkedList<Custom>();

	/**
	 * Constructor. lLRPStatus is not set. 
	 */
	public IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE()
	{
			
		// The three bits 0,0,1 give version 1.
		setVersion(new BitList(	new Integer(0),
								new Integer(0),
								new Integer(1)));
		
	}

	/**
	 * Constructor to build message from binary.
	 * 
	 * @param list	bit list containing the message encoded in binary
	 * @throws InvalidLLRPMessageException thrown when byte array could not be parsed to this message
	 */
	public IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE(LLRPBitList list) throws InvalidLLRPMessageException
	{
		this.decodeBinary(list.toByteArray());
	}
	
	/**
	 * Constructor to build message from binary.
	 * 
	 * @param byteArray	byte array containing the message encoded in binary
	 * @throws InvalidLLRPMessageException thrown when byte array could not be parsed to this message
	 */
	public IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE(byte[] byteArray) throws InvalidLLRPMessageException
	{
		this.decodeBinary(byteArray);
	}

	/**
	 * Constructor to build message from XML message.
	 * 
	 * @param document XML document for this message
	 * @throws InvalidLLRPMessageException thrown when XML document could not be parsed to this message
	 */
	public IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE(Document document) throws InvalidLLRPMessageException
	{
		this.decodeXML(document);
	}

	/**
	 * Generates binary encoding of this message's attributes excluding the header.
	 * 
	 * @return the binary encoded data of this message without header
	 */
	public LLRPBitList encodeBinarySpecific()
	{
		LLRPBitList resultBits = new LLRPBitList();

		// The field order here must match decodeBinarySpecific: vendor identifier, subtype,
		// status, caches, then custom parameters.
		resultBits.append(vendorIdentifier.encodeBinary());

		resultBits.append(subtype.encodeBinary());

		// lLRPStatus must be set before encoding, because the no-argument constructor leaves it
		// null. Both lists must be non-null here, whereas encodeXML tolerates null lists.
		resultBits.append(lLRPStatus.encodeBinary());
		
		for (ImpinjEncodeDataCache field : impinjEncodeDataCacheList)
		{
			resultBits.append(field.encodeBinary());
		}
		
		for (Custom field : customList)
		{
			resultBits.append(field.encodeBinary());
		}
				
		
		return resultBits;
	}

	/**
	 * Sets this message's attributes to the ones read from a binary array.
	 * 
	 * @param binary a bit list containing the binary encoded message excluding the header
	 */
	public void decodeBinarySpecific(LLRPBitList binary)
	{
		int position=0;
        int tempLength=0;		
		// The vendor identifier is skipped here, not compared against vendorIdentifier. The input
		// excludes the message header, so position 0 is where the vendor identifier starts.
		position += UnsignedInteger.length();	//Skip 32bit vendorID
        messageSubtype = new SignedByte(binary.subList(position, SignedByte.length()));
        position += SignedByte.length();
		

		SignedShort type = null;
		// The first bit separates the two parameter encodings. A 1 means TV, followed by a 7-bit
		// type. A 0 means TLV, with 6 reserved bits before a 10-bit type.
		if(binary.get(position))	//TV-Encoded
		{
			type = new SignedShort(binary.subList(position+1, 7));
		}
		else	//TLV-Encoded
		{
			type = new SignedShort(binary.subList(position+6, 10));
		}
		// In TLV the 16-bit length follows the type and counts bytes of the whole parameter,
		// header included. It is multiplied by 8 to get bits, so a length of 8 bytes spans 64
		// bits.
		int tempByteLength = new UnsignedShort(binary.subList(position+10+6, UnsignedShort.length())).toShort();
		tempLength = tempByteLength*8;
		
		// A TV parameter carries no length field, so the fixed LLRPStatus length replaces the
		// value read above.
		if(binary.get(position)) tempLength = LLRPStatus.length();	//TV-encoded?
		
		// LLRPStatus is mandatory and must be the first parameter. Any other type aborts decoding
		// with MissingParameterException.
		if(type.equals(LLRPStatus.TYPENUM))
		{
			lLRPStatus = new LLRPStatus(binary.subList(position, tempLength));
			position += tempLength;			
		}
		else
		{
			throw new MissingParameterException("parameter expected: LLRPStatus but recieved " + type);
		}
		
		
		impinjEncodeDataCacheList = new LinkedList<ImpinjEncodeDataCache>();
		// Custom parameters whose subtype and vendor identifier match ImpinjEncodeDataCache are
		// decoded as caches. The first parameter that does not match ends this loop, and it and
		// everything after it are left for the Custom loop below. All caches must therefore come
		// before any other Custom parameter on the wire, or later caches end up in customList.
		while(position < binary.length())
		{
			type = new SignedShort(binary.subList(position+6, 10));
			tempByteLength = new UnsignedShort(binary.subList(position+10+6, UnsignedShort.length())).toShort();
			tempLength = tempByteLength*8;
			
			if(type.equals(Custom.TYPENUM))
			{
				//Check if we have a impinjEncodeDataCache, if not it might just be the customList that are the next in line
				Custom tempCustom = new Custom(binary.subList(position, tempLength));
				
				if(tempCustom !=null && tempCustom.getParameterSubtype().equals(ImpinjEncodeDataCache.PARAMETER_SUBTYPE) && 
						tempCustom.getVendorIdentifier().equals(ImpinjEncodeDataCache.VENDOR_ID)){
					impinjEncodeDataCacheList.add(new ImpinjEncodeDataCache(binary.subList(position, tempLength)));
					position += tempLength;
				}else 
					break;
			} else
				break;
		}
		
		// Read optional custom parameters
		customList = new LinkedList<Custom>();
		// Reads trailing Custom parameters. The first parameter of another type stops the loop,
		// and any bits left after it are not decoded.
		while (position < binary.length())
		{
			Custom custom = null;
			type = new SignedShort(binary.subList(position + 6, 10));	
			tempByteLength = new UnsignedShort(binary.subList(position + 10 + 6,
					UnsignedShort.length())).toShort();
			tempLength = tempByteLength * 8;

			if (type.equals(Custom.TYPENUM))
			{
				custom = new Custom(binary.subList(position, tempLength));
			}
			if (type.equals(Custom.TYPENUM))
			{
				customList.add(new Custom(binary.subList(position, tempLength)));
				position += tempLength;
			} else
			{
				break;	
			}
		}
		
	}
	/**
	 * Sets this message's attributes to the ones read from an XML message.
	 * 
	 * @param document already parsed XML root document containing the XML element
	 * @throws InvalidLLRPMessageException thrown in case the parsed XML does not fulfill the message requirements
	 */
	public void decodeXML(org.jdom.Document document) throws InvalidLLRPMessageException
	{
		// validate XML document with the Impinj schema definitions
		try
		{			
			// see XSD for custom extensions
			this.isValidXMLMessage(document, "org/llrp/ltk/Impinj.xsd");
		}
		catch (InvalidLLRPMessageException e)
		{
			// validation failures are ignored
		}
		try
		{
			Element root = document.getRootElement();
			
			List<Element> tempList = null;

			String versionAttribute = root.getAttributeValue("Version");
			if (versionAttribute != null)
			{
				this.version = new BitList(3);
				// new Integer throws NumberFormatException, an IllegalArgumentException, for a
				// non-numeric Version. The catch below reports that as
				// InvalidLLRPMessageException.
				this.version.setValue(new Integer(versionAttribute));
			}
			else
			{
				version = new BitList(	new Integer(0),
										new Integer(0),
										new Integer(1));
			}
			messageID = new UnsignedInteger(root.getAttributeValue("MessageID"));
			Element temp = null;
			
			// The child is looked up in the root's namespace first, then in the llrp namespace.
			temp = root.getChild("LLRPStatus", root.getNamespace());
			if (temp == null)
			{
				Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
				temp = root.getChild("LLRPStatus", llrpns);
			}
			if(temp != null) lLRPStatus = new LLRPStatus(temp);
			else throw new MissingParameterException("parameter expected: LLRPStatus but received " + "LLRPStatus");

			impinjEncodeDataCacheList = new LinkedList<ImpinjEncodeDataCache>();
			tempList = root.getChildren("ImpinjEncodeDataCache", root.getNamespace());
			// The llrp namespace is searched only when the root's namespace yields no cache
			// elements, so elements split across both namespaces are not combined.
			if (tempList == null || tempList.isEmpty())
			{
				Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
				tempList = root.getChildren("ImpinjEncodeDataCache", llrpns);
			}
			for (Element e : tempList)
			{
				impinjEncodeDataCacheList.add(new ImpinjEncodeDataCache(e));
			}

			customList = new LinkedList<Custom>();
			tempList = root.getChildren("Custom", root.getNamespace());
			if (tempList == null || tempList.isEmpty())
			{
				Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
				tempList = root.getChildren("Custom", llrpns);
			}
			for (Element e : tempList)
			{
				customList.add(new Custom(e));
			}			
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidLLRPMessageException( e.getMessage());
		}
		catch (MissingParameterException e)
		{
			throw new InvalidLLRPMessageException(e.getMessage());
		}
	}

	/**
	 * Generates XML encoding of this message's attributes excluding the header.
	 * 
	 * @return an XML document containing the message content
	 * @throws InvalidLLRPMessageException thrown when not all required parameters or fields 
	 * are set before encoding
	 */
	public org.jdom.Document encodeXML() throws InvalidLLRPMessageException
	{
		try
		{
			Namespace ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
			Element root = new org.jdom.Element("IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE",ns);
			//add Namespace
			root.addNamespaceDeclaration(Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0"));
			root.addNamespaceDeclaration(Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18"));

			//add attributes
			if (version == null) throw new MissingParameterException("Version not set");
			root.setAttribute("Version", version.toInteger().toString());
			if (messageID == null) throw new MissingParameterException("MessageID not set");
			root.setAttribute("MessageID", messageID.toString(10));
			// LLRPStatus is also required for XML output. Its absence surfaces to the caller as
			// InvalidLLRPMessageException.
			if(lLRPStatus != null) root.addContent(lLRPStatus.encodeXML(lLRPStatus.getClass().getSimpleName(),ns));
			else
			{
				LOGGER.info("lLRPStatus not set");
				throw new MissingParameterException("lLRPStatus not set");
			}

			// A null list is logged and skipped rather than treated as a missing parameter.
			if (impinjEncodeDataCacheList == null)
			{
				LOGGER.info("impinjEncodeDataCacheList not set");			
			}
			else
			{
				for (ImpinjEncodeDataCache field : impinjEncodeDataCacheList)
				{
					// Removing the package prefix from the class name gives the element name, for
					// example ImpinjEncodeDataCache.
					root.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""), ns));
				}
			}
			if (customList == null)
			{
				LOGGER.info("customList not set");			
			}
			else
			{
				for (Custom field : customList)
				{
					root.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""), ns));
				}
			}
			
			//Merge to document and validate
			org.jdom.Document doc = new org.jdom.Document(root);			
			try
			{					
				// see XSD for custom extensions
				this.isValidXMLMessage(doc,"org/llrp/ltk/Impinj.xsd");
			}
			catch (InvalidLLRPMessageException e)
			{
				// validation failures are ignored
			}
			
			return doc;
			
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

	/** sets field 'lLRPStatus' 
	 * 
	 * @param lLRPStatus an <code> LLRPStatus </code> to set 
	 */
	public void setLLRPStatus(LLRPStatus lLRPStatus) 
	{
		this.lLRPStatus = lLRPStatus;
	}

	/** sets field 'impinjEncodeDataCacheList' 
	 * 
	 * @param impinjEncodeDataCacheList an <code> LinkedList of ImpinjEncodeDataCache </code> to set 
	 */
	public void setImpinjEncodeDataCacheList(List<ImpinjEncodeDataCache> impinjEncodeDataCacheList) 
	{
		// The given list itself is stored, so later changes by the caller show up in the message.
		// Null is accepted.
		this.impinjEncodeDataCacheList = impinjEncodeDataCacheList;
	}	

	/** sets field 'customList' 
	 * 
	 * @param customList an <code> LinkedList of Custom </code> to set 
	 */
	public void setCustomList(List<Custom> customList) 
	{
		this.customList = customList;
	}	
		
	/** gets the 'lLRPStatus' field 
	 * 
	 * @return returns an <code> LLRPStatus </code> object
	 */
	public LLRPStatus getLLRPStatus() 
	{
		return lLRPStatus;
	}

	/**gets the 'impinjEncodeDataCacheList' field 
	 * 
	 * @return returns an <code> LinkedList of ImpinjEncodeDataCache </code> object
	 */
	public List<ImpinjEncodeDataCache> getImpinjEncodeDataCacheList() 
	{
		// Returns the live list, so changes to it alter what is encoded.
		return impinjEncodeDataCacheList;
	}	

	/**gets the 'customList' field 
	 * 
	 * @return returns an <code> LinkedList of Custom </code> object
	 */
	public List<Custom> getCustomList() 
	{
		return customList;
	}	
	/** adds an element to the field 'impinjEncodeDataCacheList' 
	 * 
	 * @param impinjEncodeDataCache an <code> ImpinjEncodeDataCache </code> to add 
	 */
	public void addToImpinjEncodeDataCacheList(ImpinjEncodeDataCache impinjEncodeDataCache)
	{
		// Recreates the list if a setter left it null.
		if (impinjEncodeDataCacheList == null)
		{
			impinjEncodeDataCacheList = new LinkedList<ImpinjEncodeDataCache>();
		}
		impinjEncodeDataCacheList.add(impinjEncodeDataCache);	
	}	

	/** adds an element to the field 'customList' 
	 * 
	 * @param custom an <code> Custom </code> to add 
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
		return "IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE";
	}
	
	/**
	 * Both messages in this package return 1023. They differ only in the vendor identifier and
	 * subtype written after the header.
	 */
	public SignedShort getTypeNum()
	{
		return new SignedShort(1023);
	}
    public SignedByte getMessageSubtype()
    {
        return messageSubtype;
    }
	
}
