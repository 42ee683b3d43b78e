package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductRanking;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv {
	
	private IPDProduct                    pdProduct;
	
	/**
	 * Validates each product in the list, resolves its codes to IDs, and creates, stores or only
	 * reads it depending on the header mode; the result list is filled along the way. Returns ""
	 * on success or the first error code; a null list gives "" without touching the result list.
	 */
	public String getErrorCodeProdList (Session session, ArrayList prodList,ABSServiceHeader header ){	
		if (prodList == null)	return "";
		try{
			// read system settings
			boolean hasEdiFakt=false;
			boolean useSettlement=false;
			boolean taxDefinitionEU=false;
			boolean useTurnoverGroup=false;
			boolean useRentSpecification=false;
			boolean keep_Linen_Stock=false;
			boolean keep_Garment_Stock=false;
			boolean keep_Disp_Stock=false;
			boolean hasMatInterface=false;
			prodResult = new ArrayList();
			// Index i holds the line for invoice column i+1; all stay 0 when there is no plant or
			// when reading the settings fails.
			int lineNoForColumn[] = {0, 0, 0, 0, 0};
			// A failure reading the settings is only logged; the flags keep their false defaults
			// and processing goes on.
			try {
				Plant plant=null;
				if   (session.getCurrentBusinessUnit() !=null ){
					plant = session.getCurrentBusinessUnit().getPlant();
				}
				if   (plant != null ){	
					hasEdiFakt=AppServer.getInstance	().hasModule(plant.getCode(), "EDIFAKT");
					
					useSettlement=AppServer.getInstance	().getBooleanSettingValue(plant, "SETTLEMENTACTIVE");
					
					String taxDefinition=AppServer.getInstance().getStringSettingValue(plant,"TAXDEFINITION");
					// Only the exact value "EU" counts; taxDefinitionEU is used only in the tax
					// group check in update mode.
					taxDefinitionEU=taxDefinition.equals("EU");

					useRentSpecification=AppServer.getInstance().getBooleanSettingValue(plant, "RENTSPECIFICATION2");	    
					useTurnoverGroup=AppServer.getInstance().getBooleanSettingValue(plant, "USETURNOVERGROUP");
					// Reads GARMENTRENTCOLUMNLINE1 to GARMENTRENTCOLUMNLINE5 into slots 0 to 4.
					for (int i=1; i<=5; i++){
						lineNoForColumn[i-1]=AppServer.getInstance().getIntSettingValue(plant, "GARMENTRENTCOLUMNLINE"+i);
					}
					
					// get setting values from system settings
					keep_Linen_Stock=AppServer.getInstance().getBooleanSettingValue(plant, "KEEP_LINEN_STOCK");
					keep_Garment_Stock=AppServer.getInstance().getBooleanSettingValue(plant, "KEEP_GARMENT_STOCK");
					keep_Disp_Stock=AppServer.getInstance().getBooleanSettingValue(plant, "KEEP_DISP_STOCK");
					hasMatInterface	=AppServer.getInstance	().hasModule(plant.getCode(), "MATSORTINTERFACE");
					// Log only
					ExceptionHandlerServer.addToLogOnly(" plant " + plant.getCode() + " has mat interface " + hasMatInterface);
				}
				
			}
			catch(Exception ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error system setting  " + ex.getMessage());
			}

			Iterator itList = prodList.iterator();
			while (itList.hasNext()){
				Product prod = (Product)itList.next();
				// check if code already exists
				String code=prod.getCode();
				// Stays -1 when the code lookup fails, so the mode checks below see the product as
				// not existing.
				long pID=-1;
				Product product = new Product();
				try{
					// The lookup throws when the code is unknown; the catch below turns that into
					// PRD032 only for update or retrieve, so add mode carries on with pID still
					// -1.
					pID=HelperService.getIDByCode("PRODUCT","CODE","PRODUCT_ID",code);
					prod.setID(pID);
					product.setID(pID);
					// The stored product is loaded into a separate object; later checks compare
					// the incoming values in prod against this stored state.
					pdProduct.load(product);     	
					// Retrieve mode only reads: the loaded product is returned with its finishing
					// code and image, and none of the checks or writes below run for it.
					if (isRetrieveMode(header, pID)){
						if (product.getFinishingCode()!=null){
							try {
								pdFinishingCode.load(product.getFinishingCode());
							}
							catch (Exception ex){
								ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
								// only reading, continue
							}
						}
						if (product.getImage() != null){
							try {
								pdImage.load(product.getImage());
							}
							catch (Exception ex){
								ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
								// only reading, continue
							}
						}
						prodResult.add(product);
						// Skips the checks and the create or store below for this entry.
						continue;
					} 
					// Add mode with a code that already resolves to an ID is rejected.
					if (isAddMode(header, pID)){
						return "PRD031";
					}
				} 
				catch (Exception ex){
					ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
					// Only update and retrieve need the product to exist; for add, a failed lookup
					// is the expected case.
					if (isUpdateMode(header, pID) || isRetrieveMode(header, pID)) {
						return "PRD032";
					}
				}
				
				// Description language codes are resolved only when data is written; an unknown
				// language code ends the whole call with CUS019.
				if (isAddMode(header, pID) || isUpdateMode(header, pID)) {
					//check foreign descriptionlanguages
					if (prod.getAllDescriptions() != null && prod.getAllDescriptions().size() > 0){

						Iterator<DescriptionObject> descrIterator = prod.getAllDescriptions().iterator();
						while (descrIterator.hasNext()){
							DescriptionObject descObj = descrIterator.next();
							if (descObj.getLanguage() != null && descObj.getLanguage().getID() <= 0){
								try {
									long id=HelperService.getIDByCode("LANGUAGES","CODE","LANGUAGE_ID",descObj.getLanguage().getCode());
									descObj.getLanguage().setID(id);
								}
								catch(Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
									return "CUS019";
								}
							}
						}	
					}
					if (prod.getAllLongDescriptions() != null && prod.getAllLongDescriptions().size() > 0){

						Iterator<DescriptionObject> descrIterator = prod.getAllLongDescriptions().iterator();
						while (descrIterator.hasNext()){
							DescriptionObject descObj = descrIterator.next();
							if (descObj.getLanguage() != null && descObj.getLanguage().getID() <= 0){
								try {
									long id=HelperService.getIDByCode("LANGUAGES","CODE","LANGUAGE_ID",descObj.getLanguage().getCode());
									descObj.getLanguage().setID(id);
								}
								catch(Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
									return "CUS019";
								}
							}
						}	
					}
					//check descriptionlists, they must be equal (both or on of the two)
					if (prod.getAllDescriptions() != null){
						for (int i = 0; i < prod.getAllDescriptions().size(); i++){
							// A gap is filled when the long list is shorter or its language at the
							// same index differs; the inserted entry copies the short text and is
							// flagged 'I'. Example: short [DE, EN] and long [EN] becomes long [DE,
							// EN].
							if (prod.getAllLongDescriptions() == null || i >= prod.getAllLongDescriptions().size() || prod.getAllDescriptions().get(i).getLanguage().getID() != prod.getAllLongDescriptions().get(i).getLanguage().getID()){
								if (prod.getAllLongDescriptions() == null)
									prod.setAllLongDescriptions(new ArrayList());
								DescriptionObject newDescObj = new DescriptionObject('I',prod.getAllDescriptions().get(i).getLanguage(),prod.getAllDescriptions().get(i).getDescription());
								prod.getAllLongDescriptions().add(i,newDescObj);
							}
						}
					}
					if (prod.getAllLongDescriptions() != null){
						for (int i = 0; i < prod.getAllLongDescriptions().size(); i++){
							// Mirror of the pass above: a long description without a matching
							// short one at the same index gets a copy inserted into the short
							// list.
							if (prod.getAllDescriptions() == null || i >= prod.getAllDescriptions().size() || prod.getAllLongDescriptions().get(i).getLanguage().getID() != prod.getAllDescriptions().get(i).getLanguage().getID()){
								if (prod.getAllDescriptions() == null)
									prod.setAllDescriptions(new ArrayList());
								DescriptionObject newDescObj = new DescriptionObject('I',prod.getAllLongDescriptions().get(i).getLanguage(),prod.getAllLongDescriptions().get(i).getDescription());
								prod.getAllDescriptions().add(i,newDescObj);
							}       					
						}
					}
				}
				// check (optional) values if mode is add
				if (isAddMode(header, pID)) {
					// In add mode a missing or empty description in the session language falls
					// back to the product code.
					if (prod.getDescription(session.getCurrentLanguage())==null ||
							prod.getDescription(session.getCurrentLanguage())!=null && (prod.getDescription(session.getCurrentLanguage()).getDescription()==null ||
									prod.getDescription(session.getCurrentLanguage()).getDescription().equals(""))) {      					
						DescriptionObject dob = new DescriptionObject('I',session.getCurrentLanguage() ,prod.getCode());
						if (prod.getAllDescriptions()!=null && prod.getAllDescriptions().size()!=0)
							prod.getAllDescriptions().add(dob);
						else 
						{
							ArrayList descr = new ArrayList();
							descr.add(dob);
							prod.setAllDescriptions(descr);
						}
					}
					if (prod.getLongDescription(session.getCurrentLanguage())==null ||
							prod.getLongDescription(session.getCurrentLanguage())!=null && (prod.getLongDescription(session.getCurrentLanguage()).getDescription()==null ||
									prod.getLongDescription(session.getCurrentLanguage()).getDescription().equals(""))) {
						// The long description falls back to the short description in the session
						// language, which the step above has already filled.
						DescriptionObject dobLong = new DescriptionObject('I', session.getCurrentLanguage(),
								prod.getDescription(session.getCurrentLanguage()).getDescription());
						if (prod.getAllLongDescriptions()!=null && prod.getAllLongDescriptions().size()!=0)
							prod.getAllLongDescriptions().add(dobLong);
						else {
							ArrayList descrLong = new ArrayList ();
							descrLong.add(dobLong);
							prod.setAllLongDescriptions(descrLong);
						}
					}
					if (prod.getShortDescription()==null || prod.getShortDescription().equals("")) {
						// Default short description is the first six characters of the code, or
						// the whole code when shorter. Example: "ABC12345" gives "ABC123".
						prod.setShortDescription(prod.getCode().substring(0, Math.min(6, prod.getCode().length())));
					}
					if (prod.getRegistrationUnit()==null) return "PRD034";
					if (prod.getProductGroup()==null) return "PRD036";
					
					// Type of merchandise must be 1 to 5; the checks further down treat 1 linen, 2
					// garments, 3 disposables, 4 emblems and 5 corporate.
					if (prod.getTypeOfMerchandise()<=0) return "PRD042";
					if (prod.getTypeOfMerchandise()>5) return "PRD041";
					if (prod.getColor()==null) return "PRD043";
					if (prod.getFabric()==null) return "PRD045";
					if (prod.getWashingProcess()==null) return "PRD047";
					if(prod.getSupplier()==null) return "PRD049"; 
					if(prod.getTaxGroups()==null || prod.getTaxGroups().size()==0) return "PRD012";
				}    				
				// check invoice adjustible
				if (!useSettlement)
					prod.setPermitInvoiceAdjust(false);
				
				// check ean number of product, check only any error, not already existing	
				if(hasEdiFakt && 
						prod.getID()>0 && !pdProduct.isEANNumberUnique(prod.getID(), prod.getEANNumber())){
					return "PRD033";
				}
				// check (optional) registration unit 
				if (prod.getRegistrationUnit()!=null) {
					try {
						long id = HelperService.getIDByCode("REGISTRATIONUNIT","CODE","REGISTRATIONUNIT_ID",prod.getRegistrationUnit().getCode());
						prod.getRegistrationUnit().setID(id);
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
						return "PRD035";
					}
				}
				// check product group
				if (prod.getProductGroup() != null) {
					try {
						long id = HelperService.getIDByCode("PRODUCTGROUP","CODE","PRODUCTGROUP_ID",prod.getProductGroup().getCode());
						// The group is loaded so its active flag and turnover groups can be read;
						// the product takes over all eight turnover groups from it.
						ProductGroup pg = new ProductGroup(id);
						pdProductGroup.load(pg);
						if (!pg.isActive()){
							return "PRD037";
						}
						prod.getProductGroup().setID(id);
						prod.setRentTurnoverGroup(pg.getRentTurnoverGroup());
						prod.setWashTurnoverGroup(pg.getWashTurnoverGroup());
						prod.setWashCOGTurnoverGroup(pg.getWashCOGTurnoverGroup());
						prod.setReplacementTurnoverGroup(pg.getReplacementTurnoverGroup());
						prod.setSalesTurnoverGroup(pg.getSalesTurnoverGroup());
						prod.setLossTurnoverGroup(pg.getLossTurnoverGroup());
						prod.setAdvanceTurnoverGroup(pg.getAdvanceTurnoverGroup());
						prod.setCorrectionsTurnoverGroup(pg.getCorrectionsTurnoverGroup());
						
					}

					catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD015";
					}

				}
				//check weighing category
				if (prod.getWeighingCategory() != null) {
					try {
						long id = HelperService.getIDByCode("WEIGHINGCATEGORY","CODE","WEIGHINGCATEGORY_ID",prod.getWeighingCategory().getCode());
						WeighingCategory wc = new WeighingCategory(id);
						pdWeighingCategory.load(wc);
						if (!wc.isActive()){
							return "PRD040";
						}
						prod.getWeighingCategory().setID(id);
					}

					catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD039";		
					}
				}

				// keep original value of typeofmerchandise if mode is update	  
				if (isUpdateMode(header, pID)){
					if (prod.getTypeOfMerchandise() != product.getTypeOfMerchandise())
						prod.setTypeOfMerchandise(product.getTypeOfMerchandise());
				}
				
				// Exchange method 1 is rejected for disposables, and corporate products are forced
				// to 1.
				if (prod.getExchangeMethod() == 1 && prod.getTypeOfMerchandise()==3) return "PRD056";
				if (prod.getTypeOfMerchandise()==5)
					prod.setExchangeMethod(1);
				// check default (optional)
				if (prod.getExchangeMethod()<1){ 
					// if no value set take value from typeofmerchandise
					if (prod.getTypeOfMerchandise()!=2 && !useSettlement){       				
						prod.setExchangeMethod(3);
					}
					else
						prod.setExchangeMethod(1);
				}
				// Garments need a finishing code on add.
				if (isAddMode(header, pID) && prod.getTypeOfMerchandise()==2 && prod.getFinishingCode()==null){
					return "PRD057";
				}
				
				// check finishing code
				if ( ((prod.getTypeOfMerchandise()==2) || (hasMatInterface && prod.getTypeOfMerchandise() == 1 )) 
						&& prod.getFinishingCode()!=null){ 		
					try {
						FinishingCode fc = new FinishingCode();
						long id=prod.getFinishingCode().getID();
						// An ID above zero is used as given; otherwise the code is resolved to an
						// ID first.
						if (prod.getFinishingCode().getID() <= 0){
							id = HelperService.getIDByCode("FINISHINGCODE","FINISHINGCODE","FINISHINGCODE_ID",prod.getFinishingCode().getCode());
							fc.setID(id);
						}
						else {
							fc.setID(prod.getFinishingCode().getID());
						}
						pdFinishingCode.load(fc);
						if (!fc.isActive()){
							return "PRD059";
						}
						prod.getFinishingCode().setID(id);
					}

					catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD058";
					}
				}	
				else
					prod.setFinishingCode(null);
				
				// check soil count method range
				if (prod.getSoilCountMethod()>3 || prod.getSoilCountMethod()<0){
					return "PRD060";
				}		
				if (prod.getTypeOfMerchandise()==5)
					prod.setSoilCountMethod(0);
				
				// check put up type range
				if (prod.getPutUpType()>5 || prod.getPutUpType()<0){ 
					return "PRD061";
				}
				if (prod.getTypeOfMerchandise()==5)
					prod.setSoilCountMethod(1);
				// check maxwashes, disposables and emblems no maximum
				if ((prod.getMaxWashes() < 0) || (prod.getMaxWashes() > 999) ) {
					return "PRD062";
				}
				if (prod.getTypeOfMerchandise()==3 ||
						prod.getTypeOfMerchandise()==4) {
					prod.setMaxWashes(0);
				}
				// check mandatory color				
				if(prod.getColor()!=null) {
					try {
						long id = HelperService.getIDByCode("COLOR","CODE","COLOR_ID",prod.getColor().getCode());
						prod.getColor().setID(id);       						
						// for emblems only
						if (prod.getTypeOfMerchandise()==4) {
							Color color = new Color(id);
							pdColor.load(color);
							// color with emblem flag
							if (!color.isUsedForEmblem()) {
								return "PRD069";
							}
						}
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());    
						return "PRD044";       						
					}
				}
				// check mandatory fabric				
				if(prod.getFabric()!=null) {
					try {
						long id = HelperService.getIDByCode("FABRIC","CODE","FABRIC_ID",prod.getFabric().getCode());
						prod.getFabric().setID(id);
						//for emblems, if product type is emblem
						if (prod.getTypeOfMerchandise()==4) {
							Fabric fabric = new Fabric(id);
							pdFabric.load(fabric);
							if (!fabric.isUsedForEmblem()) {
								return "PRD0691";
							}
						}
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());    
						return "PRD046";
					}
				}
				
				// check mandatory washingprocess
				if(prod.getWashingProcess()!=null) {
					try {
						long id = HelperService.getIDByCode("WASHINGPROCESS","CODE",
								"WASHINGPROCESS_ID",prod.getWashingProcess().getCode());
						prod.getWashingProcess().setID(id);            			
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());                                            
						return "PRD048";
					}
				}
				
				// check mandatory supplier
				if(prod.getSupplier()!=null) {
					try {
						// Suppliers are resolved by supplier number rather than by code.
						long id = HelperService.getIDByCode("SUPPLIER","SUPPLIERNUMBER","SUPPLIER_ID",Long.valueOf(prod.getSupplier().getSupplierNumber()));
						prod.getSupplier().setID(id);            			
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());    
						return "PRD050";
					}
				}
				
				// check order fill factor only if product is of type TEXTILE and the field is filled 
				if (prod.getTypeOfMerchandise()==1 && 
						prod.isDefAutoReplacement()) {
					// The order fill factor must lie in 0.01 to 9.99 when it is given for linen.
					if (prod.getAutoReplacement()<0.01 || prod.getAutoReplacement()>9.99){
						return "PRD051";
					}
					prod.setAutoReplacement(0);
				}
				
				// check minimum turnaround, reset it for emblems and corporate
				if (prod.getTypeOfMerchandise()!=4 &&
						prod.getTypeOfMerchandise()!=5) {
					if (prod.isDefMinTurnOver() && prod.getMinimumTurnAround() < 0.0 ||
							prod.getMinimumTurnAround() > 99.99)
						return "PRD052";
				}
				else
					prod.setMinimumTurnAround(0);
				
				ArrayList<TaxGroup> tgs = new ArrayList<TaxGroup>();
				// Tax groups are resolved only when the list is non-empty and its first entry is
				// not null; otherwise the product ends up with an empty list.
				if (prod.getTaxGroups()!=null && prod.getTaxGroups().size()> 0 && prod.getTaxGroups().get(0)!=null ) {	    		
					for (TaxGroup tg : prod.getTaxGroups()) {
						try {
							long id = HelperService.getIDByCode("TAXGROUP","CODE","TAXGROUP_ID",tg.getCode());
							long countryID=-1;
							TaxGroup taxGroup=null;
							// With a country code the tax group is looked up by code and country;
							// without one, the ID found by code alone is used.
							if (tg.getCountry() != null && tg.getCountry().getCode() != null &&  !tg.getCountry().getCode().equals("")){
								
								try {
									countryID = HelperService.getIDByCode("COUNTRY","CODE","COUNTRY_ID",tg.getCountry().getCode());
								}
								catch (Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
									return "CUS018";
								} 
								taxGroup= pdTaxGroup.getTaxGroupForCode(tg.getCode(), countryID);
								if (taxGroup==null)
									return "PRD098";
							}
							else                			
								taxGroup = new TaxGroup(id);
							// for mode is add or update
							pdTaxGroup.load(taxGroup);
							// check if active for mode is add or update
							if (!taxGroup.isActive())
								return "PRD014";
							// check on taxgroup if in updatemode, taxgroup cannot be different for eu plants
							if (isUpdateMode(header, pID) && product.getTaxGroup() != null &&
									prod.getTaxGroup().getID()!=product.getTaxGroup().getID() &&
									useTurnoverGroup && taxDefinitionEU
									)
								return "PRD020";          				
							// The product's single tax group ends up as the last one in the list.
							prod.setTaxGroup(taxGroup); 
							tgs.add(taxGroup);
						}
						catch(Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD013";
						}
					}
				}
				// Replaces the incoming tax groups with the resolved and loaded ones.
				prod.setTaxGroups(tgs);
				// check volume units range
				if (prod.getVolumeUnits() < 0.0F ||
						prod.getVolumeUnits() > 999.0F)
					return "PRD055";       					

				if (prod.getPackingSequence() < 0 ||
						prod.getPackingSequence() > 999999)
					return "PRD054";
				
				// without rent specification no invoice column is used
				if (!useRentSpecification)
					prod.setInvoiceColumn(0);
				else {
					// a column without an assigned line is not allowed
					if (prod.getInvoiceColumn()>0 &&
							lineNoForColumn[prod.getInvoiceColumn()-1]==0)
						return "PRD053";
				}

				// check only if record passive stock is specified in update mode
				// if record passive stock was specified before change is not allowed
				if (isUpdateMode(header, pID) && product.isRecordPassiveStock() &&
						prod.isDefRecordPassive() && !prod.isRecordPassiveStock())       					
					return "PRD063";
				
				// check default based on systemsettings
				if (!prod.isDefRecordPassive() && !prod.isRecordPassiveStock() ) {
					// linen
					if (prod.getTypeOfMerchandise()==1)   	   			
						prod.setRecordPassiveStock(keep_Linen_Stock);
					// garments
					else if (prod.getTypeOfMerchandise()==2)   	   			
						prod.setRecordPassiveStock(keep_Garment_Stock);
					// disposables
					else if (prod.getTypeOfMerchandise()==3)   	   			 
						prod.setRecordPassiveStock(keep_Disp_Stock);
					// emblems no passive stock
					else if (prod.getTypeOfMerchandise()==4)
						prod.setRecordPassiveStock(false);
					// corporate no passive stock
					else if (prod.getTypeOfMerchandise()==5)   	   			 
						prod.setRecordPassiveStock(false);
					
				}   	   	  
				// reset occupancy related for emblems, corporate
				
				if (prod.getTypeOfMerchandise()==4 ||
						prod.getTypeOfMerchandise()==5)
					prod.setOccupancyRelated(false);
				
				// reset unique pool items for disposables, emblems and corporate
				if (prod.getTypeOfMerchandise()>=3 && prod.getTypeOfMerchandise()<=5) 
					prod.setUniquePoolItem(false);
				
				// check size type, it is mandatory in add mode
				if (prod.getSizeType()!=null){
					try{
						long id = HelperService.getIDByCode("SIZETYPE","CODE","SIZETYPE_ID",prod.getSizeType().getCode());
						prod.getSizeType().setID(id);
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD025";
					}
				}
				else if (isAddMode(header, pID))
					return "PRD0251";	   	   	    					
				
				// emblems and corporate always use special sizes
				if (prod.getTypeOfMerchandise() >= 4 && prod.getTypeOfMerchandise() <= 5) 
					prod.setSpecialSize(true);
				
				// if typeofmerchandise is emblem, corporate or garment, set Squaremeters zero
				if (prod.getTypeOfMerchandise() >= 4 && prod.getTypeOfMerchandise() <= 5)
					prod.setSquareMeters(0);
				if (prod.getTypeOfMerchandise() == 2)
					prod.setSquareMeters(0);
				
				// Modification groups are checked for kinds 0, 1 and 2 in turn; the first error
				// code found ends the call.
				String codeError = getModificationGroups(prod, 0, isAddMode(header, pID));
				if (!codeError.equals("")) {return codeError;}
				codeError = getModificationGroups(prod, 1, isAddMode(header, pID));
				if (!codeError.equals("")) {return codeError;}
				codeError = getModificationGroups(prod, 2, isAddMode(header, pID));
				if (!codeError.equals("")) {return codeError;}
				
				// in update mode, check if pack flag is changed from true to false
				// for the product, then check if it is possible (posible if not used in
				// other pack contents
				if (isUpdateMode(header, pID) && !prod.isPack() && product.isPack() && pdPackContents.isProductaPackContent(pID)){
					return "PRD065";   
				}
				// reset packingamount and weight for emblem, Corporate
				if (prod.getTypeOfMerchandise()==4 ||
						prod.getTypeOfMerchandise()==5) {
					prod.setPackingAmount((short) 0);
					prod.setTheoreticalWeight(0d);
				}

				// check packingamount
				if (prod.getPackingAmount()>999999)
					return "PRD081";

				// on add mode an emblem is mandatory for emblems
				if ( isAddMode(header, pID) && prod.getEmblemProduct() == null &&
						prod.getTypeOfMerchandise() == 4) {
					return "PRD066";
				}
				if (prod.getEmblemProduct() != null ) {
					//Emblemtype is mandatory if new emblemproduct
					if (isAddMode(header, pID) && prod.getEmblemProduct().getEmblemType()==0 && prod.getTypeOfMerchandise() == 4 ) {
						return "PRD068";
					}
					// emblemtype  should be within valid range
					if (prod.getEmblemProduct().getEmblemType()!=1 &&
							prod.getEmblemProduct().getEmblemType()!=2 &&
							prod.getEmblemProduct().getEmblemType()!=3) {
						return "PRD067";
					}
					// textcolor is mandatory for new emblems
					if (isAddMode(header, pID) && prod.getEmblemProduct().getTextColor() == null && prod.getTypeOfMerchandise() == 4 ) {
						return "PRD043";
					}
					// bordercolor is mandatory for new emblems
					if (isAddMode(header, pID) && prod.getEmblemProduct().getBorderColor() == null && prod.getTypeOfMerchandise() == 4 ) {
						return "PRD043";
					}
					// emblem font is mandatory for emblems
					if (isAddMode(header, pID) && prod.getEmblemProduct().getFont()==null && prod.getTypeOfMerchandise()==4){
						return "PRD072";
					}
					//check text color
					if (prod.getEmblemProduct().getTextColor() != null) {
						try {
							long idColor = HelperService.getIDByCode("COLOR","CODE","COLOR_ID",prod.getEmblemProduct().getTextColor().getCode());
							Color color = new Color(idColor);
							pdColor.load(color);
							if (!color.isUsedForEmblem())
								return "PRD069";
							prod.getEmblemProduct().setTextColor(color);
						}
						catch(Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD044";
						}       					    
					}
					// check border color
					if (prod.getEmblemProduct().getBorderColor() != null) {
						try {
							long idColor = HelperService.getIDByCode("COLOR","CODE","COLOR_ID",prod.getEmblemProduct().getBorderColor().getCode());
							Color color = new Color(idColor);
							pdColor.load(color);
							if (!color.isUsedForEmblem())
								return "PRD069";
							prod.getEmblemProduct().setBorderColor(color);
						}
						catch(Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD044";
						}       					    
					}
					// check font
					if (prod.getEmblemProduct().getFont() != null) {
						try {
							// Emblem fonts are resolved by description, not by code.
							long id = HelperService.getIDByCode("EMBLEMFONT","DESCRIPTION","EMBLEMFONT_ID",prod.getEmblemProduct().getFont().getDescription());
							EmblemFont ef = new EmblemFont (id);
							pdEmblemFont.load(ef);
							if (!ef.isActive())
								return "PRD071";
							prod.getEmblemProduct().setFont(ef);
						}
						catch(Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());  
							return "PRD070";
						}       					    
					}
					// The emblem record shares the product's ID.
					prod.getEmblemProduct().setID(prod.getID());	
				}
				
				// at least one FM must be present
				if (isAddMode(header, pID) && prod.getAllProductFinishingMethods() == null && prod.getTypeOfMerchandise()==4) {
					return "PRD074";
				}
				// at least one size must be present
				if (isAddMode(header, pID) && prod.getAllProductSizes() == null && prod.getTypeOfMerchandise()==4) {
					return "PRD076";
				}	         				
				// check finishing methods
				if ( prod.getAllProductFinishingMethods()!=null && !prod.getAllProductFinishingMethods().isEmpty()) {
					boolean hasAllFinishingMethodMarkedForRemove = true;
					Iterator listFM = prod.getAllProductFinishingMethods().iterator();
					while (listFM.hasNext()){
						ProductFinishingMethod prodFM=(ProductFinishingMethod)listFM.next();      							
						if(prodFM.getCode() == null)
							return "PRD029";
						try{
							long id = HelperService.getIDByCode("FINISHINGMETHOD","CODE","FINISHINGMETHOD_ID",prodFM.getCode());
							FinishingMethod fm = new FinishingMethod(id);
							pdFinishingMethod.load(fm);
							if (!fm.isActive()){
								return "PRD073";
							}
							
							// check if  the finishing method is defined in the product
							if (prodFM.getWebServiceTransaction()!=null)  
							{// mode new 
								// Presence is checked against the stored product, not against the
								// incoming list.
								boolean isDefined = isFMDefined(product,prodFM.getCode());  
								if  (prodFM.getWebServiceTransaction().getWebservicetype().equals("New") && isDefined)
									return "PRD075";
								// mode createorupdate or mode new, if not exists, in this case create 
								//but only if in mode add or if in modecreateupdate for an new product
								//if product is updated that already exists and has no finishing method defined, nothing has to happen, there is no delete coming 
								if   ((prodFM.getWebServiceTransaction().getWebservicetype().equals("New")||
										prodFM.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate")) && !isDefined )
									prodFM.setDbFlag('I');
								
								// mode remove if not exists, do nothing
								if (pID > 0 && prodFM.getWebServiceTransaction().getWebservicetype().equals("Remove") 
										&& isDefined && product.getAllProductFinishingMethods() != null 
										&& product.getAllProductFinishingMethods().size() >= 1)
									prodFM.setDbFlag('D');
							}
							prodFM.setID(id);            			          			
							prodFM.setProduct(prod);
							// check if all FM's are deleted or not
							if (prodFM.getDbFlag() != 'D')
								hasAllFinishingMethodMarkedForRemove = false;
						}

						catch (Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD029";
						}
					}
					// check if all FM's are deleted or not
					if (hasAllFinishingMethodMarkedForRemove)
						return "PRD074";
				}
				
				if (prod.getAllProductSizes()!=null && !prod.getAllProductSizes().isEmpty()) {
					boolean hasAllSizesMarkedForRemove = true;	
					Iterator listSD = prod.getAllProductSizes().iterator();
					// search for the highest sequence number
					int seqMax = 0;
					try {
						ProductSize ps = new ProductSize();
						ps.setProduct(prod);
						// A failed read leaves seqMax at 0, so new sizes are numbered from 1.
						seqMax = pdProductSize.getMaxSequenceNumber(ps);
					} catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());	   	    				
					}
					// on mode AmmCustom set all product sizes inactive
					setAllProductSizesToInactiveForAMMCustom(prod);
					while (listSD.hasNext()){
						ProductSize prodSize=(ProductSize)listSD.next();
						if (prodSize.getCode() == null) 
							return "PRD024";      					
						try {
							long id = HelperService.getIDByCode("SIZEDEFINITION","CODE","SIZEDEFINITION_ID",prodSize.getCode());
							SizeDefinition sd = new SizeDefinition(id);
							pdSizeDefinition.load(sd);
							
							// check if emblem, size should be defined as emblem size
							if (!sd.isUsedForEmblem() && prod.getTypeOfMerchandise()==4)
								return "PRD077";
							
							ProductSize productSize=null;
							productSize = isProdSizeDefined(product,sd.getCode());
							// check if exists, if so return error code, only if we are in mode new
							if (productSize!=null && prodSize.getWebServiceTransaction().getWebservicetype().equals("New"))
								return "PRD078";
							// put product on product size
							prodSize.setProduct(prod);
							// put id on prodSize
							prodSize.setID(id);
							// if not found on product, and mode is new, new lines must be inserted
							// and active
							if (prodSize.getWebServiceTransaction().getWebservicetype().equals("New") ||
									(productSize == null && prodSize.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate")))
							{
								prodSize.setDbFlag('I');
								try {
									// New sizes get numbers after the highest one stored. Example:
									// stored maximum 4 and two new sizes gives 5 and 6.
									seqMax++;
									prodSize.setSequenceNumber((short)seqMax);
									// -1 means not given: new sizes default to a packing amount of
									// 1 and zero square meters.
									if (prodSize.getPackingAmount() == -1L) prodSize.setPackingAmount(1L);
									if (prodSize.getSquareMeters() == -1d) prodSize.setSquareMeters(0);
									prodSize.setActive(true);
								}
								catch (Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
								}
							}
							// mode of update and found in db, do update
							if (isUpdateMode(header, pID) && productSize!=null && (prodSize.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate") ||
									prodSize.getWebServiceTransaction().getWebservicetype().equals("Update"))){
								prodSize.setDbFlag('U');
								// An updated size keeps its stored sequence number and takes any
								// value given as -1 from the stored size.
								prodSize.setSequenceNumber(productSize.getSequenceNumber());
								// for temporary values get it from product size
								if (!prodSize.isSpecialSizeDefined())
									prodSize.setSpecialSize(productSize.isSpecialSize());
								if (prodSize.getPackingAmount() == -1) prodSize.setPackingAmount(productSize.getPackingAmount());
								if (prodSize.getSquareMeters() == -1) prodSize.setSquareMeters(productSize.getSquareMeters());
								if (prodSize.getTheoreticalWeight() == -1) prodSize.setTheoreticalWeight(productSize.getTheoreticalWeight());
								// With the AMMCUSTOM module an updated size is always active
								// again; otherwise it keeps its stored active flag.
								prodSize.setActive(hasModule("AMMCUSTOM")?true:productSize.isActive());
							}
							// if not found and mode remove, no action
							if (pID > 0 && prodSize.getWebServiceTransaction().getWebservicetype().equals("Remove") 
									&& productSize!=null && product.getAllProductSizes() != null 
									&& product.getAllProductSizes().size() > 1)
								prodSize.setDbFlag('D');
							// check special size on product;
							if (!prod.isSpecialSize() &&
									isChangedSpecialProdSize(product, prodSize.getCode(), prod.isSpecialSize()))
								return "PRD080";
							if (prodSize.getPackingAmount()>999999L)
								return "PRD081";
							// reset theoretical weight for emblems and corporate
							if (prod.getTypeOfMerchandise()==4 ||
									prod.getTypeOfMerchandise()==5)
								prodSize.setTheoreticalWeight(0d);
							if (prodSize.getDbFlag() != 'D')
								hasAllSizesMarkedForRemove = false;
						}

						catch (Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD024";
						}
					}
					// check if all sizes are deleted or not
					if (hasAllSizesMarkedForRemove)
						return "PRD076";
				}	// end prodsize
				
				// Pack contents are allowed only on a pack product.
				if (!prod.isPack() && prod.getAllPackContents()!=null && prod.getAllPackContents().size() > 0)
					return "PRD082";
				
				// update pack contents
				String codeErr = fillPackContents(prod);
				if (!codeErr.equals(""))
					return codeErr;
				
				// check image
				long imageID = -1;
				if (prod.getImage() != null && prod.getImage().getWebServiceTransaction() != null ) {
					// Retrieve is not accepted for an image sent with a product.
					if  (prod.getImage().getWebServiceTransaction().getWebservicetype().equals("Retrieve")) {
						return "ABS006";
					}
					else if  (prod.getImage().getWebServiceTransaction().getWebservicetype().equals("Remove")) {
						prod.setImage(null);
					}
					else { 	 
						if ((prod.getImage().getWebServiceTransaction().getWebservicetype().equals("New")) && (prod.getImage().getImageName() == null || prod.getImage().getImageName().equals("")))
							prod.getImage().setImageName(prod.getImage().getCode());
						
						try {
							// Images are looked up by code with image type 1; the lookup throws
							// when none exists, which is the expected path for "New".
							imageID = HelperService.getIDByCode("IMAGE","IMAGE_ID","CODE",prod.getImage().getCode(),"IMAGETYPE",Long.valueOf(1L));
							if (prod.getImage().getWebServiceTransaction().getWebservicetype().equals("New"))
								return "PRD091";
							prod.getImage().setID(imageID);
							pdImage.load(prod.getImage());
						} catch (Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							// A failed lookup is an error only for "Update"; for other types the
							// image goes on to be created below.
							if (prod.getImage().getWebServiceTransaction().getWebservicetype().equals("Update"))
								return "PRD094";
						}
						try { 
							// insert image when mode new
							if (prod.getImage().getID() < 0){
								prod.getImage().setImageType(1);
								imageID = pdImage.create(prod.getImage());
								prod.setImage(new Image(imageID));
							}
							else if (prod.getImage().getDescription(session.getCurrentLanguage())!=null && !prod.getImage().getDescription(session.getCurrentLanguage()).getDescription().equals(""))
							{
								DescriptionObject dob = new DescriptionObject('U', session.getCurrentLanguage(),
										prod.getImage().getDescription(session.getCurrentLanguage()).getDescription());
								prod.getImage().addDescription(dob);
								pdImage.store(prod.getImage());
							}
						} catch (Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD101"; 
						}
					}
				}
				// check default quality grade
				if (prod.getDefaultQualityGrade()!=null) {
					try {
						long id = HelperService.getIDByCode("QUALITYGRADE","CODE","QUALITYGRADE_ID",prod.getDefaultQualityGrade().getCode());
						QualityGrade qg = new QualityGrade(id);
						qg.setCode(prod.getDefaultQualityGrade().getCode());
						prod.setDefaultQualityGrade(qg);
					} catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage()); 
						return "PRD095";
					}
				}
				
				// check product ranking
				if (prod.getProductRanking()!=null && prod.getProductRanking().getRanking() != null) {
					try {
						long id = HelperService.getIDByCode("PRODUCTRANKING","RANKING","PRODUCTRANKING_ID",prod.getProductRanking().getRanking());
						ProductRanking pr = new ProductRanking(id);
						pr.setRanking(prod.getProductRanking().getRanking());
						prod.setProductRanking (pr);
					} catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());  
						return "PRD096";
					}
				}
				// check fullfillment group
				// only checked when the fulfillment group is set (not -999) and the apparel interface is active,
				// then only the values 1, 3 and 4 are allowed
				if (prod.getFulFillmentGroup() != -999 &&
						AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE")) {
					if (prod.getFulFillmentGroup() != 1 && prod.getFulFillmentGroup() != 3 && prod.getFulFillmentGroup() != 4)
						return "PRD097";								   
				}

				
				try {
					// The quality grade default is resolved only on add: linen, garments and
					// corporate use one priority lookup and disposables and emblems another; a
					// failed lookup leaves the grade empty.
					if (isAddMode(header, pID)) {   		     
						// if default quality grade from web service set, otherwise set it from the type of merchandise
						if (prod.getDefaultQualityGrade() == null) {

							if (prod.getTypeOfMerchandise()==5 ||
									prod.getTypeOfMerchandise() == 1  ||
									prod.getTypeOfMerchandise() == 2) {
								
								try {
									prod.setDefaultQualityGrade(pdQualityGrade.getQualityGradeForHighPriority
											(false, false));
								} catch (Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());	   	    				
								}
							}
							if (prod.getTypeOfMerchandise()==3 ||
									prod.getTypeOfMerchandise()==4) {
								
								try {
									prod.setDefaultQualityGrade(pdQualityGrade.getQualityGradeForHighPriority
											(true, false));
								} catch (Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
								}
							}
							
						} 

						pdProduct.create(prod);
					}   				    
					if (isUpdateMode(header, pID))  
					{
						// The stored timestamp and parent product are carried over so the store
						// does not overwrite them with incoming values.
						prod.setTimestamp(product.getTimestamp());
						prod.setParentProduct(product.getParentProduct());
						pdProduct.store(prod);
					}
					// The code is cleared on the returned entry.
					prod.setCode("");
					prodResult.add(prod);
				} 
				catch (Exception ex){
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					return "PRD100";
				}
			}	
			// An empty string means every product passed; processing stops at the first error
			// code, so products earlier in the list may already be created or stored.
			return "";
		}catch (Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			return "PRD100";
		}
	}
	
}
