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
 * This parameter holds a list of ImpinjArrayVersion parameters and optional Custom parameters.
 */

public class ImpinjHubVersions extends Custom {

    // <editor-fold defaultstate="collapsed" desc="// Logger">
    /**
     * parameter subtype.
     */
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1537);

    /**
     * vendor identifier.
     */
    public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

    /**
     * logger of this class
     */
    private static final Logger LOGGER = Logger.getLogger(ImpinjHubVersions.class);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="// Data members for this object">
    /*
        Data members
    */

    /** The list field: */
    private List<ImpinjArrayVersion> impinjArrayVersionList = new LinkedList<ImpinjArrayVersion>();

    /** The list field: */
    private List<Custom> customList = new LinkedList<Custom>();
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="// Constructors">
    /**
     * ImpinjHubVersions empty constructor.
     */
    public ImpinjHubVersions() {
        // The no-argument constructor is the only one that stores the shared constant instances;
        // the XML constructor builds equal new ones.
        super();
        //set the vendorIdentifier and the parameterSubtype from the parameter
        this.vendorIdentifier = VENDOR_ID;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    /**
     * ImpinjHubVersions constructor that receives a binary message as parameter.
     *
     * @param binary LLRPBitList
     */
    public ImpinjHubVersions(final LLRPBitList binary) {
        super();
        // Neither identifier is set before decoding; decodeBinarySpecific reads both from the
        // first 64 bits of the input.
        this.decodeBinary(binary);
    }

    /**
     * ImpinjHubVersions constructor that receives a XML document as parameter.
     *
     * @param element XML element to decode
     * @throws InvalidLLRPMessageException if the element cannot be decoded
     */
    public ImpinjHubVersions(final Element element) throws InvalidLLRPMessageException {
        super();
        //set the vendorIdentifier and the parameterSubtype from the parameter
        this.vendorIdentifier = new  UnsignedInteger(25882);
        this.parameterSubtype = new  UnsignedInteger(1537);
        // The identifiers are fixed before decoding because decodeXML never reads them from the
        // element.
        this.decodeXML(element);
    }
    
    /**
     * ImpinjHubVersions constructor that receives a Custom object as parameter and decodes it.
     *
     * @param custom Custom
     */
    public ImpinjHubVersions(final Custom custom) {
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
        // A missing value is only logged; the encodeBinary call that follows still dereferences it
        // and throws NullPointerException.
        temp = this.vendorIdentifier.encodeBinary();
        resultBits.append(temp);

        // write parameterSubtype to binary
        if (parameterSubtype == null) {
            LOGGER.warn(" parameterSubtype not set");
        }
        temp = this.parameterSubtype.encodeBinary();
        resultBits.append(temp);
        // write impinjArrayVersion list to binary
        if (impinjArrayVersionList == null) {
            LOGGER.info(" impinjArrayVersionList not set");
        }
        // All ImpinjArrayVersion entries must come before any Custom entries, because the decoder
        // reads them in two consecutive runs.
        for (ImpinjArrayVersion field : impinjArrayVersionList) {
            temp = field.encodeBinary();
            resultBits.append(temp);
        }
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

        // xml encode impinjArrayVersionList
        if (impinjArrayVersionList == null) {
            LOGGER.warn(" impinjArrayVersionList not set");
            // A null list throws here, but an empty list encodes without error, even though
            // decodeXML rejects an element with no ImpinjArrayVersion children.
            throw new MissingParameterException("  impinjArrayVersionList not set");
        } else {
            for (ImpinjArrayVersion field : this.impinjArrayVersionList) {
                // The child element name is the simple class name, found by stripping the package
                // prefix; the prefix is used as a regular expression, so its dots match any
                // character.
                element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName() + ".", ""),ns));
            }
        }
        // xml encode customList
        if (customList == null) {
            LOGGER.info("customList not set");
        } else {
            for (Custom field : this.customList) {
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
        // read impinjArrayVersionList from binary
        impinjArrayVersionList = new LinkedList<ImpinjArrayVersion>();
        while (position < binary.length()) {
            atLeastOnce = false;
            SignedShort _type;
            // Peeks at the TLV header: bits 6 to 15 are the type number and bits 16 to 31 the
            // length in bytes.
            _type = new SignedShort(binary.subList(position+6, 10));
            int tempByteLength = new UnsignedShort(binary.subList(position+16, 16)).toShort();
        
            // Byte length becomes a bit count; for example a 20-byte entry gives 160 bits.
            tempLength = tempByteLength*8;
            // The first header that is not an ImpinjArrayVersion, or has zero length, ends this
            // run and leaves the position at that header for the Custom loop.
            if (_type.equals(ImpinjArrayVersion.TYPENUM) && tempLength > 0) {
                impinjArrayVersionList.add(new ImpinjArrayVersion(binary.subList(position, tempLength)));
                position += tempLength;
            } else {
                break;
            }
        }

        // read customList from binary
        customList = new LinkedList<Custom>();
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

        // llrp decode impinjArrayVersionList
        impinjArrayVersionList = new LinkedList<ImpinjArrayVersion>();

        // Get all the child elements for the given field using the default element namespace; or if no elements has been found, try the llrp namespace.
        tempList = element.getChildren("ImpinjArrayVersion", element.getNamespace());
        // Children are looked up in the element's own namespace first and in the core LLRP
        // namespace only if none are found there.
        if (tempList == null || tempList.isEmpty()) {
            // Search for the elements in the llrp name space.
            Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
            tempList = element.getChildren("ImpinjArrayVersion", llrpns);
        }

        // If we could not find such elements, report an error.
        if (tempList == null || tempList.isEmpty()) {
                LOGGER.warn("ImpinjHubVersions misses non optional parameter of type impinjArrayVersionList");
                // At least one ImpinjArrayVersion child is required; when this throws, customList
                // has not been reset.
                throw new MissingParameterException("ImpinjHubVersions misses non optional parameter of type impinjArrayVersionList");
        } else {
            for (Element e : tempList) {
                impinjArrayVersionList.add(new ImpinjArrayVersion(e));
                LOGGER.debug("adding ImpinjArrayVersion to impinjArrayVersionList ");
            }

            // llrp decode customList
            customList = new LinkedList<Custom>();

            // Get all the child elements for the given field using the default element namespace; or if no elements has been found, try the llrp namespace.
            tempList = element.getChildren("Custom", element.getNamespace());
            if (tempList == null || tempList.isEmpty()) {
                // Search for the elements in the llrp name space.
                Namespace llrpns = Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0");
                tempList = element.getChildren("Custom", llrpns);
            }

            // If we could not find such elements, report it.
            if (tempList == null || tempList.isEmpty()) {
                    LOGGER.info("ImpinjHubVersions misses optional parameter of type customList");

            } else {
                for (Element e : tempList) {
                    customList.add(new Custom(e));
                    LOGGER.debug("adding Custom to customList ");
                }
            }

        }

    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="// Bean type getter and setters">
    /**
     * Sets the list field
     *
     * @param impinjArrayVersionList List of type List<ImpinjArrayVersion>
     */
    public void setImpinjArrayVersionList(final List<ImpinjArrayVersion> impinjArrayVersionList) {
        // Accepts null, which makes encodeXML throw and encodeBinarySpecific fail when it iterates
        // the list.
        this.impinjArrayVersionList = impinjArrayVersionList;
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
     * Gets the list field
     *
     * @return impinjArrayVersionList List of type List<ImpinjArrayVersion>
     */
    public List<ImpinjArrayVersion> getImpinjArrayVersionList() {
        return impinjArrayVersionList;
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
     * Add one element to impinjArrayVersionList
     *
     * @param toAdd one list element of type ImpinjArrayVersion
     */
    public void addToImpinjArrayVersionList(final ImpinjArrayVersion toAdd) {
        // Recreates the list if the setter left it null, so adding always works.
        if (this.impinjArrayVersionList == null) {
            this.impinjArrayVersionList = new LinkedList<ImpinjArrayVersion>();
        }
        this.impinjArrayVersionList.add(toAdd);
    }

    /**
     * Add one element to customList
     *
     * @param toAdd one list element of type Custom
     */
    public void addToCustomList(final Custom toAdd) {
        if (this.customList == null) {
            this.customList = new LinkedList<Custom>();
        }
        this.customList.add(toAdd);
    }
    // </editor-fold>



    // <editor-fold defaultstate="collapsed" desc="// Get calculated length methods">
    public static Integer length() {
        // Returns 0 because the encoded size depends on the nested lists, so there is no fixed
        // length.
        return 0;
    }   
    
    // </editor-fold>
    @Override
    public String getName()
    {
       return "$parameter.Name";
    }
}
