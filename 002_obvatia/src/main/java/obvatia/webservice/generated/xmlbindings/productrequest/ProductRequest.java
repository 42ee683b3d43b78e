package obvatia.webservice.generated.xmlbindings.productrequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ProductRequest")
public class ProductRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
