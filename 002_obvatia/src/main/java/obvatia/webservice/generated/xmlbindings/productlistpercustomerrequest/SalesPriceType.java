package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.sql.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class SalesPriceType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "salesPrice")
	private float salesPrice;
	@XmlElement(name = "startDate")
	private Date startDate;

	public float getSalesPrice() {
		return salesPrice;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setSalesPrice(float salesPrice) {
		this.salesPrice = salesPrice;
	}
}
