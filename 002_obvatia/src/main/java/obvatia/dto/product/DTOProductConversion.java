package obvatia.dto.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;

import java.io.Serializable;
import java.sql.Date;

public class DTOProductConversion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String emblemTemplateCode;
	private String emblemTemplateDescription;
	private long emblemTemplateID;
	private long iD;
	private long productID;
	private Date startDate;
	private int type;

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language language) {
		throw new UnsupportedOperationException("DTOProductConversion.getDescription is not written yet");
	}

	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}

	public String getEmblemTemplateDescription() {
		return emblemTemplateDescription;
	}

	public long getEmblemTemplateID() {
		return emblemTemplateID;
	}

	public long getID() {
		return iD;
	}

	public long getProductID() {
		return productID;
	}

	public Date getStartDate() {
		return startDate;
	}

	public int getType() {
		return type;
	}
}
