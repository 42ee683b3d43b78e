package obvatia.bl.delivery;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv {
   
     private IPDProduct pdProduct;
           
    /**
     * Validates one packing note line and, if every check passes, stores it. Failures come back as
     * a PackingNoteLine with ID -1 whose packing-instruction remark holds the code of the first
     * failed check, so checks run from the coarsest (product) to the finest (finishing method,
     * quantity).
     */
    private PackingNoteLine getPackingNoteLine(String prodCode, long custID, 
            Date deliveryDate, String sizeCode, long buID, String fmCode,
            int qty, String location, long packNoteID, String remark, long invBUID) throws ServerArchipelException {          
        long sizeID, fmID;
        String errorCode = "";
        PackingNoteLine pnl = new PackingNoteLine(-1);
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("code", 1, prodCode, 9);
            sc.addCondition("active", 1, "Y", 9);
            ArrayList list = pdProduct.getCollection(sc);
            Product prod;
            if (list != null && list.size() >= 1 ) {//An active product with this code exists.
                prod = (Product) list.get(0);                
                // Products without a product group skip the customer activity and invoice business
                // unit checks entirely.
                if(prod.getProductGroup() != null){
                    ProductGroup pg = new ProductGroup(prod.getProductGroup().getID());
                    pdProductGroup.loadInfo(pg);
                    sc.resetConditions();
                    sc.addCondition("customer_id", 1, custID, 9);
                    sc.addCondition("activity_id", 1, pg.getActivity().getID(), 9);
                    sc.addCondition("processbusinessunit", 1, buID, 9);
                    list = pdCustomerActivities.getCollection(sc);
                    if(list == null || list.size() <= 0){
                        pnl.setRemarkForPackingInstructions("PNT002");
                        return pnl;
                    }
                    // The first matching customer activity must invoice through the business unit
                    // already chosen for the packing note. Otherwise the line would be billed by a
                    // different unit than its note.
                    if(invBUID != ((CustomerActivities)list.get(0)).getInvoiceBusinessUnit().getID()){
                        pnl.setRemarkForPackingInstructions("PNT003");
                        return pnl;
                    }
                }
                // The first customer product list lookup uses the product only. A miss here means
                // the product is not listed for this customer on the delivery date at all
                // (PLC001), before size and finishing method are checked.
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(deliveryDate.getTime()), custID, prod.getID());
                if (plpc == null) {
                    pnl.setRemarkForPackingInstructions("PLC001");
                    return pnl;
                }    
                sizeID = 0;
                try {
                    // The size code is resolved before the asterisk test, so "*" must also exist
                    // as a size definition code. If it doesn't, the line is rejected with PRD002.
                    sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode);                    
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                    pnl.setRemarkForPackingInstructions("PRD002");
                    return pnl;
                }
                // "*" skips the product-size check only. Its resolved ID is still used in the
                // size-level list lookup and stored on the line.
                if(!sizeCode.equals("*")){//an asterix is also allowed, for the case when only plain products are put on the packing note                    
                    if (!pdProductSize.existsProductSize(prod.getID(), sizeID)) {
                        pnl.setRemarkForPackingInstructions("PRD002");
                        return pnl;
                    }
                }
                errorCode = "PLC002";
                // The same list lookup, narrowed to the resolved size. A miss means the product is
                // listed for the customer, but not in this size.
                plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(deliveryDate.getTime()), custID, prod.getID(), sizeID, -1, -1, false, true);
                if (plpc == null) {
                    pnl.setRemarkForPackingInstructions("PLC002");
                    return pnl;
                }  
                fmID = 0;
                try {
                    fmID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", fmCode);
                    FinishingMethod fm = new FinishingMethod(fmID);
                    pdFinishingMethod.loadInfo(fm);
                    if(!fm.isActive()){
                        pnl.setRemarkForPackingInstructions("PRD003");
                        return pnl;
                    }
                    if (!pdProductFinishingMethod.existsFinMethodSize(prod.getID(), fmID)) {
                        pnl.setRemarkForPackingInstructions("PRD004");
                        return pnl;
                    }
                    
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());                                                           
                    pnl.setRemarkForPackingInstructions("PRD003");
                    return pnl;        
                }                
                errorCode = "PLC003";
                // Narrowed again to size and finishing method. The plpc found here supplies the
                // custom code and description written onto the line.
                plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(deliveryDate.getTime()), custID, prod.getID(), sizeID, fmID, -1, false, true);
                if (plpc == null) {
                    pnl.setRemarkForPackingInstructions("PLC003");
                    return pnl;
                }
                
                // Quantity must be between 1 and 9999 inclusive; 0 and 10000 are both rejected
                // with PNT004. This check runs only after all lookups, so a line with a bad
                // product and a bad quantity reports the product error.
                if(qty > 9999 || qty < 1){
                    pnl.setRemarkForPackingInstructions("PNT004");
                    return pnl;
                }
                
                pnl = addPackingNoteLineRecord(prod.getID(), sizeID, fmID, qty, packNoteID, location,
                        remark, plpc.getCustomDescription(), plpc.getCustomCode(), prod.getPackingSequence());                                
            }
            else {
                pnl.setRemarkForPackingInstructions("PRD001");
                return pnl;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, ex.getMessage(), session);
        }
        return pnl;
    }
    
    /**
     * Validates the packing note header and creates it. As with lines, a failure returns a
     * PackingNote with ID -1 whose remark is the code of the first failed check. The order
     * matters: department lookup needs custID, distribution point needs deptID, and the plant
     * department needs the loaded business unit's plant.
     */
    private PackingNote getPackingNote(Date deliveryDate, long custNumber, long departmentNumber, 
            long distributionPointNumber, String deliveryPointCode, String businessUnitCode,
            String transportarticleCode, String remark, int extendedRemark,
            String referenceNumber, long prodID, String plantDeptCode) throws ServerArchipelException {
        long custID = 0;
        Customer cust = null;
        PackingNote packNote = new PackingNote(-1);
        try {
            custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", custNumber);
            cust = pdCustomer.getCustomerInfoForActive(custID);
            if (!cust.isActive()) {
                packNote.setRemark("CUS002");
                return packNote;//Customer is not active.
            }
            // The delivery date must fall on or after the customer's active date and strictly
            // before the inactive date. For example, with active 1 Mar and inactive 1 Apr, 31 Mar
            // passes and 1 Apr gives CUS009.
            if (ABSUtil.compareSQLDates(cust.getDateInactive(), deliveryDate) > 0 && 
                    ABSUtil.compareSQLDates(cust.getDateActive(), deliveryDate) <= 0) {
            }
            else {                            
                packNote.setRemark("CUS009");
                return packNote;//Customer is not active.
            }
           
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            packNote.setRemark("CUS001");
            return packNote;//Customer does not exist.
        }
        
//Continue doing the check for departmentnumber and distributionpoint
        long deptID = 0;
        try {
            deptID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", 2, new String []{"CUSTOMER_ID","DEPARTMENTNUMBER"}, new Object[]{custID,departmentNumber});
            Department dept = new Department(deptID);
            pdDepartment.loadInfo(dept);
            if (!dept.isActive()) {
                packNote.setRemark("CUS006");
                return packNote; //Department is not active.
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            packNote.setRemark("CUS003");
            return packNote;//Customer with the given customer number and department number does not exist.
        }
        long distribPointID = 0;
        DistributionPoint dp = null;
        try {
            distribPointID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", 2, new String []{"DEPARTMENT_ID","DISTRIBUTIONPOINTNUMBER"}, new Object[]{deptID ,distributionPointNumber});
            dp = new DistributionPoint(distribPointID);
            pdDistributionPoint.loadInfo(dp);
            if (!dp.isActive()) {
                packNote.setRemark("CUS007");
                return packNote;//Distribution Point is not active.
            }
        } catch (ServerArchipelException sae) {
            ExceptionHandlerServer.handleWithLogOnly(sae, sae.getMessage());
            packNote.setRemark("CUS004");
            return packNote;//Customer with the given customer number, department number and Distribution Point number does not exist.
        }

        long deliveryPointID = 0;
        try {
            deliveryPointID = HelperService.getIDByCode("DELIVERYPOINT", "DELIVERYPOINT_ID", 2, new String []{"CUSTOMER_ID","CODE"}, new Object[]{custID,deliveryPointCode});
            DeliveryPoint delPoint = new DeliveryPoint(deliveryPointID);
            pdDeliveryPoint.loadInfo(delPoint);
            if (!delPoint.isActive()) {
                packNote.setRemark("CUS008");
                return packNote;//Delivery point is not active.
            }
        } catch (ServerArchipelException sae) {
            ExceptionHandlerServer.handleWithLogOnly(sae, sae.getMessage());
            packNote.setRemark("CUS005");
            return packNote; //DeliveryPoint with this code is not created for the customer in the ABS
        }

        //Compare deliveryDate
        if (ABSUtil.compareSQLDates(deliveryDate, new java.sql.Date(System.currentTimeMillis())) < 0) {
            packNote.setRemark("ABS004");
            return packNote; //deliveryDate (PACKINGNOTEDATE) shall never be in the past
        }

        long buID = 0;
        BusinessUnit bu = new BusinessUnit();
        try {
            buID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", businessUnitCode);
            bu.setID(buID);
            pdBusinessUnit.load(bu);
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("processbusinessunit", 1,buID, 9);
            sc.addCondition("customer_id", 1,custID, 9);
            ArrayList listCA = pdCustomerActivities.getCollection(sc);
            // The business unit must have at least one customer activity for this customer as
            // process unit. An empty result gives CUS0010, while a failing lookup gives BUN001.
            if(listCA == null || listCA.size() == 0){
                packNote.setRemark("CUS0010");
                return packNote; //To this combination of bu and customer no activities have been defined.
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            packNote.setRemark("BUN001");
            return packNote;//Invalid BusinessUnit code.
        }        
        long plantdeptID = 0;
        try {
            // The plant department code is looked up within the plant of the business unit loaded
            // above, so the same code can map to different IDs per plant.
            plantdeptID = HelperService.getIDByCode("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", 2, new String[]{"CODE","PLANT_ID"}, new Object[]{plantDeptCode,bu.getPlant().getID()});
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            packNote.setRemark("BUN002");
            return packNote;
        }

        long transportCodeID = 0;
        // An explicit transport article code takes precedence. When it is null or empty, the
        // transport article of the distribution point's standard delivery is used, and failure in
        // either path gives PNT001.
        if (transportarticleCode != null && !transportarticleCode.equals("")) {
            try {
                transportCodeID = HelperService.getIDByCode("TRANSPORTARTICLE", "CODE", "TRANSPORTARTICLE_ID", transportarticleCode);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                packNote.setRemark("PNT001");
                return packNote; //Invalid TransportCode
            }
        }else{
            try {
                long stdID = pdStandardDelivery.getDeliveryStandardForDistributionPoint(distribPointID);
                StandardDelivery sd = new StandardDelivery(stdID);
                pdStandardDelivery.loadInfo(sd);
                transportCodeID = sd.getTransportArticle().getID();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                packNote.setRemark("PNT001");
                return packNote; //Invalid TransportCode
            }
        }
 
        String pnRemark = "";
        if (dp.getRemarkOnDeliveryNote() != null && !dp.getRemarkOnDeliveryNote().isEmpty() && dp.getDeliverRemarkEndDate() != null && dp.getDeliverRemarkEndDate().after(deliveryDate)) {
            pnRemark = dp.getRemarkOnPackingNote();
        }
                
                
        if (dp.getRemarkOnPackingNote() != null && !dp.getRemarkOnPackingNote().isEmpty() && dp.getPackRemarkEndDate() != null && dp.getPackRemarkEndDate().after(deliveryDate)) {
            remark = remark != null && !remark.isEmpty() ? remark : dp.getRemarkOnDeliveryNote();
        }                
        //if the actual remark has been entered, then cut off the remark, but only if it is to long (and not extended remark
        //or the remark exceed the 1000 characters max for Extended.
        if(remark != null && !remark.equals("")) {
            // extendedRemark 0 limits the remark to 80 characters; any other value allows 1000.
            // For example, a 95-character remark becomes its first 80 characters. pnRemark is cut
            // to the same limit only when remark itself is non-empty and over the limit.
            if(extendedRemark == 0 && remark.length() > 80) {
                remark = remark.substring(0, 80);
                pnRemark = (pnRemark != null && pnRemark.length() > 80) ?  pnRemark.substring(0, 80) : pnRemark;
            }
            else if(extendedRemark != 0 && remark.length() > 1000){
                remark = remark.substring(0, 1000);
                pnRemark = (pnRemark != null && pnRemark.length() > 1000) ?  pnRemark.substring(0, 1000) : pnRemark;
            }
        }
        long invBUID = 0;
        // An invoice business unit of 0 or less means none is defined for this customer, product
        // and process unit. The checks below only choose which error code to report: PLC001 if the
        // product isn't listed for the customer, otherwise PNT010. No note is created in either
        // case.
        invBUID = pdCustomerActivities.getInvoiceBUForCustProduct(custID, prodID, buID);
        if(invBUID <= 0){
            try {
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(deliveryDate.getTime()), custID, prodID);
                if (plpc == null) {
                    packNote.setRemark("PLC001");
                    return packNote;
                }
                packNote.setRemark("PNT010");
                return packNote;
                
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                packNote.setRemark("PLC001");
                return packNote;
            }
        }
        // The record is created only after every check above has passed.
        packNote = addPackingNoteRecord(new java.sql.Date(deliveryDate.getTime()), remark, pnRemark, distribPointID, deliveryPointID, plantdeptID, transportCodeID, buID, custID, invBUID, referenceNumber, bu);
        return packNote;
    }
    
    /**
     * Creates and persists a packing note line. Standard amount is 0, and qty is used as the
     * variation, delivered and to-be-delivered amounts; price, cost price and discount start at 0.
     * Returns null if creation fails, after the error has only been logged.
     */
    private PackingNoteLine addPackingNoteLineRecord(long prodID, long sizeID, 
            long fmID, int qty, long pnID, String location, String remark, String customDescription,
            String customCode, int seq) throws ServerArchipelException {
        try {            
            PackingNoteLine pnl = new PackingNoteLine();
            pnl.setProduct(new Product(prodID));            
            pnl.setSizeDefinition(new SizeDefinition(sizeID));            
            pnl.setFinishingMethod(new FinishingMethod(fmID));
            pnl.setStandardAmount(0);
            pnl.setVariationAmount(qty);
            pnl.setDeliveredAmount(qty);
            pnl.setPackingSequence(seq);
            pnl.setDiscount((byte)0);
            pnl.setPackingNote(new PackingNote(pnID));
            pnl.getPackingNote().setDistributionPoint(new DistributionPoint());
            pnl.getPackingNote().getDistributionPoint().setDepartment(new Department());
            // The packing note is given an empty distribution point, department and a customer
            // with ID -999. The line is linked to its note only by pnID.
            pnl.getPackingNote().getDistributionPoint().getDepartment().setCustomer(new Customer(-999));
            pnl.setLocation(location);
            pnl.setRemarkForPackingInstructions(remark);
            pnl.setToBeDeliveredAmount(qty);
            pnl.setAutoReplacementQty(0);
            pnl.setPutUpType(1);
            pnl.setCustomCode(customCode);
            pnl.setCustomDesc(customDescription);
            pnl.setPrice(0.0);
            pnl.setPriceCOG(0.0);
            pnl.setAuxiliaryStatus(-999);//no special(intended for) mark           
            pdPackingNoteLine.create(pnl);            
            return pnl;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());            
        }
        return null;        
    }
    

}
