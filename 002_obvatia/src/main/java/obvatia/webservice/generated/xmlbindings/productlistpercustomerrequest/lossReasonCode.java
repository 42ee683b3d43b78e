package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class lossReasonCode implements Serializable {

	private static final long serialVersionUID = 1L;
}
