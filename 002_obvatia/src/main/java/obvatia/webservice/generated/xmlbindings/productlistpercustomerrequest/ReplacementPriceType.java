package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.sql.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ReplacementPriceType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "replacementPrice")
	private float replacementPrice;
	@XmlElement(name = "startDate")
	private Date startDate;

	public float getReplacementPrice() {
		return replacementPrice;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setReplacementPrice(float replacementPrice) {
		this.replacementPrice = replacementPrice;
	}
}
