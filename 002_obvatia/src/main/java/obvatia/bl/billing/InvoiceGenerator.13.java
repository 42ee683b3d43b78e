package obvatia.bl.billing;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup from the Spring context its own instance.
 */
@Service()
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent
{
    /**
     * A line counts as already present only when its code, billed quantity and amount all match an
     * existing line. A null or empty list, or a null line, gives false.
     */
    private boolean residualValueLineAlreadyExists(InvoiceLine ccIL, ArrayList lines)
    {
        if (lines == null || lines.size() == 0 || ccIL == null)
            return false;

        for (Iterator it = lines.iterator(); it.hasNext();)
        {
            InvoiceLine il = (InvoiceLine) it.next();
            if (il.getCode().equals(ccIL.getCode())
                && il.getBilledQty() == ccIL.getBilledQty()
                && il.getAmount() == ccIL.getAmount())
                return true;
        }
        return false;
    }

    private CostCenterInvoiceLine getCostCenterInvoiceLine(ArrayList costCenterInvoices, CostCenter costCenter)
    {
        // Returns the first line whose cost center has the same ID, or null if none does.
        for (Iterator it = costCenterInvoices.iterator(); it.hasNext();)
        {
            CostCenterInvoiceLine cci = (CostCenterInvoiceLine) it.next();
            if (cci.getCostCenter().getID() == costCenter.getID())
                return cci;
        }
        return null;
    }

    // Returns null when no activity belongs to the given cost center.
    private ArrayList<InvoiceLineActivity> getInvoiceLineActivity_CostCenter(
        ArrayList<InvoiceLineActivity> invoiceLineActivity, CostCenter costCenter)
    {
        // A null input also yields null, so callers must check for null either way.
        if (invoiceLineActivity == null)
            return null;
        Iterator it = invoiceLineActivity.iterator();
        ArrayList<InvoiceLineActivity> invoiceLineActivity_perCC = null;
        while (it.hasNext())
        {
            InvoiceLineActivity cci = (InvoiceLineActivity) it.next();
            if (cci.getCostCenter().getID() == costCenter.getID())
            {
                // The list is created only on the first match, so the caller gets null rather than
                // an empty list when nothing matches.
                if (invoiceLineActivity_perCC == null)
                    invoiceLineActivity_perCC = new ArrayList<InvoiceLineActivity>();
                invoiceLineActivity_perCC.add(cci);
            }
        }
        return invoiceLineActivity_perCC;
    }

    /**
     * Keeps only lines whose cost center belongs to the group, as costCenterBelongsToGroup decides
     * from the given cost centers. Returns an empty list, never null.
     */
    private ArrayList<CostCenterInvoiceLine> getCostCenterGroupInvoiceLines(ArrayList<CostCenterInvoiceLine> costCenterInvoices,
                                                                     CostCenterGroup costCenterGroup,
                                                                     ArrayList<CostCenter> costCenters)
    {
        ArrayList<CostCenterInvoiceLine> result = new ArrayList<CostCenterInvoiceLine>();
        for (CostCenterInvoiceLine cci : costCenterInvoices)
            if (costCenterBelongsToGroup(costCenters, cci.getCostCenter(), costCenterGroup.getID()))
                result.add(cci);
        return result;
    }

    private ArrayList<InvoiceLineActivity> getInvoiceLineActivity_CostCenterGroup(ArrayList<InvoiceLineActivity> invoiceLineActivity,
                                                                                  CostCenterGroup costCenterGroup,
                                                                                  ArrayList<CostCenter> costCenters)
    {
        // A null input gives null, but no match gives an empty list, unlike the per-cost-center
        // version.
        if (invoiceLineActivity == null)
            return null;
        ArrayList<InvoiceLineActivity> result = new ArrayList<InvoiceLineActivity>();
        for (InvoiceLineActivity cci : invoiceLineActivity)
            if (costCenterBelongsToGroup(costCenters, cci.getCostCenter(), costCenterGroup.getID()))
                result.add(cci);
        return result;
    }

    private ArrayList getCostCenterReportLines(ArrayList costCenterReportLines, CostCenter costCenter)
    {
        // Returns an empty list when nothing matches, unlike the activity filter.
        ArrayList result = new ArrayList();
        for (Iterator it = costCenterReportLines.iterator(); it.hasNext(); )
        {
            CostCenterReport ccr = (CostCenterReport) it.next();
            if (ccr.getCostCenter().getID() == costCenter.getID())
                result.add(ccr);
        }
        return result;
    }

    private ArrayList<CostCenterReport> getCostCenterGroupReportLines(ArrayList<CostCenterReport> costCenterReportLines,
                                                                      CostCenterGroup costCenterGroup,
                                                                      ArrayList<CostCenter> costCenters)
    {
        ArrayList<CostCenterReport> result = new ArrayList<CostCenterReport>();
        for (CostCenterReport ccr : costCenterReportLines)
            if (costCenterBelongsToGroup(costCenters, ccr.getCostCenter(), costCenterGroup.getID()))
                result.add(ccr);
        return result;
    }
};
