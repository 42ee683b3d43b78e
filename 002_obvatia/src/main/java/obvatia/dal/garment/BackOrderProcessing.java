package obvatia.dal.garment;

import org.springframework.stereotype.Service;

@Service
public class BackOrderProcessing {


}
