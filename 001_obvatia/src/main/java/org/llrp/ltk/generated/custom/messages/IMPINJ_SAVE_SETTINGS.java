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
import org.llrp.ltk.types.Bit;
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
 * This class encapsulates the LLRP message IMPINJ_SAVE_SETTINGS.
 */
public class IMPINJ_SAVE_SETTINGS extends LLRPMessage
{

	public static final UTF8String vendor = new UTF8String("Impinj");
    public static final UnsignedByte subtype = new UnsignedByte(new Integer(23).byteValue());
    public static final UnsignedInteger vendorIdentifier = new UnsignedInteger(25882);
    private static final Logger LOGGER = Logger.getLogger( IMPINJ_SAVE_SETTINGS.class.getName() );
    /**
     * Names the message expected in reply to this one.
     */
    public static final String RESPONSETYPE =  "IMPINJ_SAVE_SETTINGS_RESPONSE";
	
	private SignedByte             messageSubtype;
	protected Bit saveConfiguration;
	protected BitList reserved0 = new BitList(7);
    private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Empty constructor. 
	*/
	public IMPINJ_SAVE_SETTINGS()
	{
			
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
	public IMPINJ_SAVE_SETTINGS(LLRPBitList list) throws InvalidLLRPMessageException
	{
		this.decodeBinary(list.toByteArray());
	}
	
	/**
	 * Constructor to build message from binary.
	 * 
	 * @param byteArray	byte array containing the message encoded in binary
	 * @throws InvalidLLRPMessageException thrown when byte array could not be parsed to this message
	 */
	public IMPINJ_SAVE_SETTINGS(byte[] byteArray) throws InvalidLLRPMessageException
	{
		this.decodeBinary(byteArray);
	}

	/**
	 * Constructor to build message from XML message.
	 * 
	 * @param document XML document for this message
	 * @throws InvalidLLRPMessageException thrown when XML document could not be parsed to this message
	 */
	public IMPINJ_SAVE_SETTINGS(Document document) throws InvalidLLRPMessageException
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

		resultBits.append(vendorIdentifier.encodeBinary());

		resultBits.append(subtype.encodeBinary());

		// saveConfiguration must be set before encoding, because the no-argument constructor
		// leaves it null. customList must be non-null here.
		resultBits.append(saveConfiguration.encodeBinary());
				
		// The reserved bits keep saveConfiguration byte-aligned, so the Custom parameters that
		// follow start on a byte boundary.
		resultBits.append(reserved0.encodeBinary());
		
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
		// The vendor identifier is skipped, not compared against vendorIdentifier. Input starts
		// after the message header.
		position += UnsignedInteger.length();	//Skip 32bit vendorID
        messageSubtype = new SignedByte(binary.subList(position, SignedByte.length()));
        position += SignedByte.length();
		
		// saveConfiguration and the 7 reserved bits together fill one byte. The reserved bits are
		// skipped, not stored.
		saveConfiguration = new Bit(binary.subList(position, Bit.length()));
		position += Bit.length();
		position += reserved0.length();

		customList = new LinkedList<Custom>();
		while(position < binary.length())
		{
			SignedShort type = null;
			int tempByteLength = 0;
			Custom custom = null;		
			// Each trailing parameter is read as TLV: a 10-bit type after 6 reserved bits, then a
			// 16-bit byte length converted to bits. For example, 12 bytes gives 96 bits, which
			// covers the whole parameter including its header.
			type = new SignedShort(binary.subList(position+6, 10));
			tempByteLength = new UnsignedShort(binary.subList(position+10+6, UnsignedShort.length())).toShort();
			tempLength = tempByteLength*8;
		
			if(type.equals(Custom.TYPENUM))
			{
				custom = new Custom(binary.subList(position, tempLength));
			}
			// A parameter that is not Custom ends the loop, and any bits left after it are not
			// decoded.
			if(type.equals(Custom.TYPENUM))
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
	 * @param document already parsed XML document containing the message
	 * @throws InvalidLLRPMessageException thrown in case the parsed document does not fulfill the message requirements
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
				// A non-numeric Version makes new Integer throw NumberFormatException, which the
				// catch below converts to InvalidLLRPMessageException.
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
		
			// Unlike Custom, SaveConfiguration is looked up only in the root's namespace, with no
			// llrp fallback. A missing element fails decoding with InvalidLLRPMessageException.
			temp = root.getChild("SaveConfiguration", root.getNamespace());
			if (temp == null)
			{
				LOGGER.warn("Element saveConfiguration not provided in xml as child of " + root.getName());
				throw new MissingParameterException("Element saveConfiguration not provided");
			}
			this.saveConfiguration=new Bit(temp); 
		
		
			customList = new LinkedList<Custom>();
			tempList = root.getChildren("Custom", root.getNamespace());
			// The llrp namespace is searched only when the root's namespace holds no Custom
			// elements, so elements from both namespaces are never mixed.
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
			Element root = new org.jdom.Element("IMPINJ_SAVE_SETTINGS",ns);
			root.addNamespaceDeclaration(Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0"));
			root.addNamespaceDeclaration(Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18"));
		
			if (version == null) throw new MissingParameterException("Version not set");
			root.setAttribute("Version", version.toInteger().toString());
			if (messageID == null) throw new MissingParameterException("MessageID not set");
			root.setAttribute("MessageID", messageID.toString(10));
		
			// SaveConfiguration is required in XML output as well as in binary.
			if(saveConfiguration != null) root.addContent(saveConfiguration.encodeXML("SaveConfiguration",ns));
			else
			{
				LOGGER.warn(" saveConfiguration not set");
				throw new MissingParameterException(" saveConfiguration not set");
			}
			// A null customList is only logged here. Binary encoding still requires it to be
			// non-null.
			if (customList != null)
			{
				for (Custom field : customList)
				{
					root.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""), ns));
				}
			}else
			{
				LOGGER.info("customList not set");			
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

	/** sets field 'saveConfiguration' 
	 * 
	 * @param saveConfiguration an <code> Bit </code> to set 
	 */
	public void setSaveConfiguration(Bit saveConfiguration) 
	{
		this.saveConfiguration = saveConfiguration;
	}
	 
	/** sets field 'customList' 
	 * 
	 * @param customList an <code> LinkedList of Custom </code> to set 
	 */
	public void setCustomList(List<Custom> customList) 
	{
		// The given list itself is stored, not copied, and null is accepted.
		this.customList = customList;
	}	
		
	/**gets the 'saveConfiguration' field 
	 * 
	 * @return returns an <code> Bit </code> object
	 */
	public Bit getSaveConfiguration() 
	{
		return saveConfiguration;
	}
		
	/**gets the 'customList' field 
	 * 
	 * @return returns an <code> LinkedList of Custom </code> object
	 */
	public List<Custom> getCustomList() 
	{
		// Returns the live list, so changes to it alter what is encoded.
		return customList;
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
		return "IMPINJ_SAVE_SETTINGS";
	}
	
	public SignedShort getTypeNum()
	{
		// Shares 1023 with the other message here. The subtype written after the vendor identifier
		// tells them apart.
		return new SignedShort(1023);
	}	
	
    public SignedByte getMessageSubtype()
    {
        return messageSubtype;
    }
	
}
