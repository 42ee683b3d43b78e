/*
 * Configures the invoice header grid of JMaintainInvoices: its columns, status, form name, default
 * sort and a colour renderer. It keeps the owning JMaintainInvoices so that actionRefreshGrid can
 * check that screen's date field and route combo box before handing over to the inherited refresh.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class JMaintainInvoicesInvoicesTable extends InvoiceHeaderTableForStatus
{
    final JMaintainInvoices maintainInvoices;

    JMaintainInvoicesInvoicesTable(JMaintainInvoices maintainInvoices, JABSPresentationObject parentDataEntryForm, int currentConfig, String invoiceStatus)
    {
        // The parent form and the status go to InvoiceHeaderTableForStatus; maintainInvoices is
        // kept apart for its date and route fields.
        super(parentDataEntryForm, currentConfig, invoiceStatus);
        this.maintainInvoices = maintainInvoices;
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Each column takes a model index then a width in pixels; the order here is the display
        // order.
        tcm.addColumn(new TableColumn(35, 90));
        tcm.addColumn(new TableColumn(27, 70));
        tcm.addColumn(new TableColumn(28, 150));
        tcm.addColumn(new TableColumn(2, 70));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(11, 90));
        tcm.addColumn(new TableColumn(12, 75));
        return tcm;
    }

    @Override
    public void actionRefreshGrid()
    {
        // Without a start date and a route there is nothing to filter on, so the grid keeps its
        // current rows.
        if (maintainInvoices.dfShowFrom.getSQLDate() == null || maintainInvoices.cmbRoute.getSelectedItem() == null)
        {
            return;
        }
        super.actionRefreshGrid();
    }

    public String getInvoiceStatus()
    {
        // This table shows only invoices whose status code is "2".
        return "2";
    }

    public String getFormName()
    {
        // The form name this grid reports is "MaintainInvoices".
        return "MaintainInvoices";
    }

    @Override
    protected void configureTable()
    {
        // The inherited configuration runs first, so the renderer for column 94 below is applied
        // after it.
        super.configureTable();

        // Model column 94 gets the colour renderer only when settlement is active and the table is
        // not for a PWB client invoice.
        if (isSettlementActive && !forPWBClientInvoice)
        {
            table.setCellRenderer(94, new InvoiceHeaderTableForStatus.MyColorCellRenderer(this));
        }
    }

    public int getDefaultSortColumn()
    {
        // Default sort column index is 3.
        return 3;
    }
}
