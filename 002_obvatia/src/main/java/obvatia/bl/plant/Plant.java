/*
 * Holds a plant as a persistent object. It keeps identity and contact data and settings such as
 * subcontractor, keyword file format and remit batch limit time. It also keeps its logo as raw
 * bytes and its departments and PDF exports as lists. PlantMgr creates the departments from
 * allPlantDepartments and stores the logo and the PDF exports in separate calls, so these travel
 * with the plant but are written apart from its own row. The logo can be set from bytes or from a
 * file, cleared, and read back wrapped in an InternalImage.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.util.InternalImage;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.sql.Time;
import java.util.ArrayList;

/**
 * A plant (laundry site): its code, name, contact data and plant departments.
 */
public class Plant extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String timezone;
	private String phoneNo;
	private String faxNo;
	private String webSite;
	private String eMail;
	private boolean active;
	/**
	 * An int rather than a boolean; the class gives its values no meaning. A change to it is
	 * recorded separately in subcontractorChanged.
	 */
	private int subcontractor;
	private Plant headOffice;
	private Language language;
	private Country country;
	private int keywordFileFormat;
	/**
	 * Only the time of day counts: PlantMgr puts its hours, minutes and seconds on today's date to
	 * form the remit batch limit. Null means the plant has no limit.
	 */
	private Time rbLimitTime;
	/**
	 * A raw list whose element type is not fixed here.
	 */
	private ArrayList plantScrutinyChecks;
	private boolean subcontractorChanged;
	private FirstDeliveryScheme defaultFirstDeliveryScheme;
	/**
	 * Raw logo bytes, where null means no logo. They are set by setImage or
	 * buidInternalImageFromFile and emptied by clearImage; there is no setImageData.
	 */
	private byte[] imageData;
	private double financeChargePercentage;
	/**
	 * Null until it is set or until addPlantDepartment first runs; PlantMgr.createPlant skips
	 * department creation while it is null.
	 */
	private ArrayList<PlantDepartment> allPlantDepartments;
	/**
	 * A raw list that PlantMgr hands, together with the plant, to the PDF export store on both
	 * create and update.
	 */
	private ArrayList plantPDFExports;
	private Address address;

	public Plant() {
	}

	public Plant(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getSubcontractor() {
		return subcontractor;
	}

	public void setSubcontractor(int subcontractor) {
		this.subcontractor = subcontractor;
	}

	public Plant getHeadOffice() {
		return headOffice;
	}

	public void setHeadOffice(Plant headOffice) {
		this.headOffice = headOffice;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public int getKeywordFileFormat() {
		return keywordFileFormat;
	}

	public void setKeywordFileFormat(int keywordFileFormat) {
		this.keywordFileFormat = keywordFileFormat;
	}

	public Time getRbLimitTime() {
		return rbLimitTime;
	}

	public void setRbLimitTime(Time rbLimitTime) {
		this.rbLimitTime = rbLimitTime;
	}

	public ArrayList getPlantScrutinyChecks() {
		return plantScrutinyChecks;
	}

	public void setPlantScrutinyChecks(ArrayList plantScrutinyChecks) {
		this.plantScrutinyChecks = plantScrutinyChecks;
	}

	public boolean isSubcontractorChanged() {
		return subcontractorChanged;
	}

	public void setSubcontractorChanged(boolean subcontractorChanged) {
		this.subcontractorChanged = subcontractorChanged;
	}

	public FirstDeliveryScheme getDefaultFirstDeliveryScheme() {
		return defaultFirstDeliveryScheme;
	}

	public void setDefaultFirstDeliveryScheme(FirstDeliveryScheme defaultFirstDeliveryScheme) {
		this.defaultFirstDeliveryScheme = defaultFirstDeliveryScheme;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public double getFinanceChargePercentage() {
		return financeChargePercentage;
	}

	public void setFinanceChargePercentage(double financeChargePercentage) {
		this.financeChargePercentage = financeChargePercentage;
	}

	public ArrayList<PlantDepartment> getAllPlantDepartments() {
		return allPlantDepartments;
	}

	public void setAllPlantDepartments(ArrayList<PlantDepartment> allPlantDepartments) {
		this.allPlantDepartments = allPlantDepartments;
	}

	/**
	 * Takes the bytes of the image file as the plant's logo.
	 */
	public void buidInternalImageFromFile(File file) throws IOException {
		// Reads the whole file into memory. If reading fails, the IOException leaves the previous
		// bytes in place, because the assignment happens only after a complete read.
		imageData = Files.readAllBytes(file.toPath());
	}

	public void clearImage() {
		imageData = null;
	}

	/**
	 * The array is kept as given, so later changes the caller makes to it show in the plant.
	 */
	public void setImage(byte[] imageData) {
		this.imageData = imageData;
	}

	/**
	 * The plant's logo, or null when it has none.
	 */
	public InternalImage getImage() {
		if (imageData == null) {
			return null;
		}
		// Makes a new wrapper on each call over the same byte array, with the array length as its
		// size; for example, a 2048-byte logo gives size 2048.
		InternalImage image = new InternalImage();
		image.setInternalImageData(imageData);
		image.setInternalImageSize(imageData.length);
		return image;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void addPlantDepartment(PlantDepartment plantDepartment) {
		// The list is created on first use, so a plant built empty can take departments without a
		// separate setter call.
		if (allPlantDepartments == null) {
			allPlantDepartments = new ArrayList<PlantDepartment>();
		}
		allPlantDepartments.add(plantDepartment);
	}

	/**
	 * Returns null when no code is set.
	 */
	public String toString() {
		return code;
	}

	public ArrayList getPlantPDFExports() {
		return plantPDFExports;
	}

	public void setPlantPDFExports(ArrayList plantPDFExports) {
		this.plantPDFExports = plantPDFExports;
	}
}
