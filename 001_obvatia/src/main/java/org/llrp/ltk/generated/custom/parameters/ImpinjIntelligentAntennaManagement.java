package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ImpinjIntelligentAntennaMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * This parameter carries the intelligent antenna management mode.
 */

public class ImpinjIntelligentAntennaManagement extends Custom {

    // <editor-fold defaultstate="collapsed" desc="// Logger">
    /**
     * parameter subtype.
     */
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1554);

    /**
     * vendor identifier.
     */
    public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

    /**
     * logger of this class
     */
    private static final Logger LOGGER = Logger.getLogger(ImpinjIntelligentAntennaManagement.class);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="// Data members for this object">
    /*
        Data members
    */
    /** The data field: */
    protected ImpinjIntelligentAntennaMode managementEnabled;

    /** The reserved field: skipped when parsed */
    private BitList reserved0 = new BitList(7);

    /** The list field: */
    private List<Custom> customList = new LinkedList<Custom>();
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="// Constructors">
    /**
     * ImpinjIntelligentAntennaManagement empty constructor.
     */
    public ImpinjIntelligentAntennaManagement() {
        // The no-argument constructor is the only one that stores the shared constant instances;
        // the XML constructor builds equal new ones.
        super();
        //set the vendorIdentifier and the parameterSubtype from the parameter
        this.vendorIdentifier = VENDOR_ID;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    /**
     * ImpinjIntelligentAntennaManagement constructor that receives a binary message as parameter.
     *
     * @param binary LLRPBitList
     */
    public ImpinjIntelligentAntennaManagement(final LLRPBitList binary) {
        super();
        // Neither identifier is set before decoding; decodeBinarySpecific reads both from the
        // first 64 bits of the input.
        this.decodeBinary(binary);
    }

    /**
     * ImpinjIntelligentAntennaManagement constructor that receives a XML document as parameter.
     *
     * @param element XML element to decode
     * @throws InvalidLLRPMessageException if the element cannot be decoded
     */
    public ImpinjIntelligentAntennaManagement(final Element element) throws InvalidLLRPMessageException {
        super();
        //set the vendorIdentifier and the parameterSubtype from the parameter
        this.vendorIdentifier = new  UnsignedInteger(25882);
        this.parameterSubtype = new  UnsignedInteger(1554);
        // The identifiers are fixed before decoding because decodeXML never reads them from the
        // element.
        this.decodeXML(element);
    }
    
    /**
     * ImpinjIntelligentAntennaManagement constructor that receives a Custom object as parameter and decodes it.
     *
     * @param custom Custom
     */
    public ImpinjIntelligentAntennaManagement(final Custom custom) {
        super();
        // Round-trips the generic Custom through its binary form; a foreign vendor or subtype is
        // only logged.
        this.decodeBinary(custom.encodeBinary());
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="// Encoding and decoding">
    /**
     * Encodes the custom parameter data to binary
     */
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList resultBits = new LLRPBitList();
        LLRPBitList temp;
        
        // write vendorIdentifier to binary
        if (vendorIdentifier == null) {
            LOGGER.warn(" vendorIdentifier not set");
        }
        temp = this.vendorIdentifier.encodeBinary();
        resultBits.append(temp);

        // write parameterSubtype to binary
        if (parameterSubtype == null) {
            LOGGER.warn(" parameterSubtype not set");
        }
        temp = this.parameterSubtype.encodeBinary();
        resultBits.append(temp);
        // write managementEnabled to binary
        if (managementEnabled == null) {
            LOGGER.warn(" managementEnabled not set");
        }
        // A missing managementEnabled is only logged; this call then throws NullPointerException.
        temp = managementEnabled.encodeBinary();
        resultBits.append(temp);
        // The 7 reserved bits always follow managementEnabled and are written as reserved0 holds
        // them, so the decoder's fixed offsets stay valid.
        temp = this.reserved0.encodeBinary();
        resultBits.append(temp);
        // write custom list to binary
        if (customList == null) {
            LOGGER.info(" customList not set");
        } else {
            for (Custom field : customList) {
                temp = field.encodeBinary();
                resultBits.append(temp);
            }
        }

        return resultBits;
    }
    
    /**
     * Encodes the custom parameter data to XML snippet
     */
    @Override
    public Content encodeXML(String elementName, Namespace ns) {
        //the Impinj namespace replaces the given one
        ns = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.18");
        Element element = new Element(elementName, ns);

        // xml encode managementEnabled
        if (managementEnabled == null) {
            LOGGER.warn(" managementEnabled not set");
            // Unlike the binary encoder, XML encoding rejects a missing mode with
            // MissingParameterException.
            throw new MissingParameterException(" managementEnabled not set");
        } else {
            element.addContent(managementEnabled.encodeXML("ManagementEnabled",ns));
        }
        // xml encode customList
        if (customList == null) {
            LOGGER.info("customList not set");
        } else {
            for (Custom field : this.customList) {
                // The child element name is the simple class name, found by stripping the package
                // prefix.
                element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName() + ".", ""),ns));
            }
        }
        
        return element;
    }
        
    /**
     * Sets the custom parameter data from binaryInput starting at 0.
     */
    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        int position = 0;
        int tempLength = 0;
        
        boolean atLeastOnce;
        
        // read vendorIdentifier from binary
        vendorIdentifier = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
        position += UnsignedInteger.length();
        // read parameterSubtype from binary
        parameterSubtype = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
        position += UnsignedInteger.length();
        // A mismatched vendor or subtype is logged but decoding continues with the bytes as given.
        if ( ! this.vendorIdentifier.equals(VENDOR_ID)) LOGGER.error("custom vendor identifier -"+vendorIdentifier+"- does not match -"+VENDOR_ID+"-.");
        if ( ! this.parameterSubtype.equals(PARAMETER_SUBTYPE)) LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE+".");
        // read managementEnabled from binary
        managementEnabled = new ImpinjIntelligentAntennaMode(binary.subList(position, ImpinjIntelligentAntennaMode.length()));
        position += ImpinjIntelligentAntennaMode.length();

        // The 7 reserved bits are skipped without being read, so their value is never checked.
        position += reserved0.length();

        // read customList from binary
        customList = new LinkedList<Custom>();
        // Each trailing parameter is identified by peeking at its TLV header: bits 6 to 15 are the
        // type number and bits 16 to 31 the length in bytes.
        while (position < binary.length()) {
            atLeastOnce = false;
            SignedShort _type = new SignedShort(binary.subList(position+6, 10));
            int tempByteLength = new UnsignedShort(binary.subList(position+16, 16)).toShort();
            tempLength = tempByteLength*8;

            // A zero length or a type other than Custom stops the loop, so it cannot spin on the
            // same position and any remaining bits are left unread.
            if (_type != null && _type.equals(Custom.TYPENUM) && tempLength > 0) {
                Custom cus = new Custom(binary.subList(position, tempLength));
                customList.add(cus);
                position += tempLength;
                atLeastOnce = true;
            }
            if (!atLeastOnce) {
                break;
            }
        }

    }

    /**
     * Decodes the custom parameter data from XML.
     * 
     * @param element custom element
     * @throws InvalidLLRPMessageException if the element cannot be decoded
     */
    @Override
    public void decodeXML(Element element) throws InvalidLLRPMessageException {
        Element temp = null;
        List<Element> tempList = null;
        boolean atLeastOnce = false;

        // llrp decode managementEnabled
        temp = element.getChild("ManagementEnabled", element.getNamespace());
        // An absent ManagementEnabled child leaves the field as it was, and encodeXML later
        // throws.
        if (temp != null) {
            managementEnabled = new ImpinjIntelligentAntennaMode(temp);
        }
        // llrp decode customList
        customList = new LinkedList<Custom>();

        // Get all the child elements for the given field using the default element namespace; or if no elements has been found, try the llrp namespace.
        tempList = element.getChildren("Custom", element.getNamespace());
        // Children are looked up in the element's own namespace first and in the core LLRP
        // namespace only if none are found there.
        if (tempList == null || tempList.isEmpty()) {
            // Search for the elements in the llrp name space.
            Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
            tempList = element.getChildren("Custom", llrpns);
        }

        // If we could not find such elements, report it.
        if (tempList == null || tempList.isEmpty()) {
                LOGGER.info("ImpinjIntelligentAntennaManagement misses optional parameter of type customList");

        } else {
            for (Element e : tempList) {
                customList.add(new Custom(e));
                LOGGER.debug("adding Custom to customList ");
            }
        }

    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="// Bean type getter and setters">
    /**
     * Sets the field
     *
     * @param fieldData managementEnabled
     */
    public void setManagementEnabled(final ImpinjIntelligentAntennaMode fieldData) {
        this.managementEnabled = fieldData;
    }

    /**
     * Sets the custom parameter list
     *
     * @param customList List of type Custom
     */
    public void setCustomList(List<Custom> customList) {
        this.customList = customList;
    }

    /**
     * Returns managementEnabled
     *
     * @return managementEnabled ImpinjIntelligentAntennaMode
     */
    public ImpinjIntelligentAntennaMode getManagementEnabled() {
        return managementEnabled;
    }

    /**
     * Gets the list field
     *
     * @return customList custom parameter Custom
     */
    public List<Custom> getCustomList() {
        return customList;
    }

    /**
     * Add one element to customList
     *
     * @param toAdd one list element of type Custom
     */
    public void addToCustomList(final Custom toAdd) {
        // Recreates the list if setCustomList left it null, so adding always works.
        if (this.customList == null) {
            this.customList = new LinkedList<Custom>();
        }
        this.customList.add(toAdd);
    }
    // </editor-fold>



    // <editor-fold defaultstate="collapsed" desc="// Get calculated length methods">
    public static Integer length() {
        // Returns 0 because the encoded size depends on the nested Custom parameters, so there is
        // no fixed length.
        return 0;
    }   
    
    // </editor-fold>
    @Override
    public String getName()
    {
       return "$parameter.Name";
    }
}
