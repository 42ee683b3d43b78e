package obvatia.bl.webservice.blweb;

import org.springframework.stereotype.Service;

@Service
public class InterfaceBOSBasicWebSrv {


}
