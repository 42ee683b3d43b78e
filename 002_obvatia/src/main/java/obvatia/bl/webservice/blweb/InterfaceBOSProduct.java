package obvatia.bl.webservice.blweb;

import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class InterfaceBOSProduct {

	public Object getABSServerResponse() throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSProduct.getABSServerResponse is not written yet");
	}

	public ArrayList mapWebSrvObjectToFinsihingMethod(Session session, ProductRequest productRequest) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSProduct.mapWebSrvObjectToFinsihingMethod is not written yet");
	}

	public ArrayList mapWebSrvObjectToProductType(Session session, ProductRequest productRequest, ABSServiceHeader aBSServiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSProduct.mapWebSrvObjectToProductType is not written yet");
	}

	public ArrayList mapWebSrvObjectToSizeDefinition(Session session, ProductRequest productRequest) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSProduct.mapWebSrvObjectToSizeDefinition is not written yet");
	}

	public String processProduct(Session session, ArrayList sizeDefList, ArrayList finMethodList, ArrayList prodList, ABSServiceHeader aBSServiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSProduct.processProduct is not written yet");
	}
}
