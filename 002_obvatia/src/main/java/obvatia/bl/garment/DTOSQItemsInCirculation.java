/*
 * Holds one row of numeric quantities for an item in circulation, keyed by distribution point,
 * cost center, product, size, finishing method and wearer employment, with a link to a status-quo
 * header and an emblem template. Almost every numeric quantity has a second field with a variation
 * prefix, and one boolean flag sits among them. The type has no logic beyond construction: each
 * accessor reads or writes one field directly, and the persistent ID comes from the
 * PersistentObject superclass.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * No field is given a value by the constructors, so a new instance has every long at 0, the
 * boolean at false and both object references at null until a caller sets them.
 */
public class DTOSQItemsInCirculation extends PersistentObject {

    /**
     * Counts and IDs are all long; the ID fields start at 0 rather than -1, so 0 cannot be used to
     * tell "unset" apart from a real ID without knowing how IDs are allocated.
     */
    private long qtyRentedPerPiecePool;
    private long qtyRentedPerPiece;
    private long qtyRentEmblem;
    private long beyondLifeTimeCirc;
    private long distributionPointID;
    private long costCenterID;
    /**
     * These four fields start with a capital letter, and their setters assign without this, which
     * works only because each parameter name differs in case from its field; renaming a parameter
     * to match the field would turn the assignment into a self-assignment.
     */
    private long ProductID;
    private long SizeDefID;
    private long FinishingMethodID;
    private long WearerEmploymentID;
    /**
     * Both references are stored and returned exactly as given, so a caller that changes the
     * header or template object afterwards changes what this row sees.
     */
    private DTOStatusQuoHeader statusQuoHeader;
    private EmblemTemplate emblemTemplate; 
    /**
     * Variation fields mirror the quantity fields below one for one, but nothing here keeps a pair
     * consistent; each value is whatever the last setter call stored.
     */
    private long variationMaxInv;
    private long variationTotalCircInv; 
    private long variationChangesPerWeek; 
    private long variationMaxFreeInv; 
    private long variationRentedPerPiece; 
    private long variationRentedOther; 
    private long variationFreeIssuedCircInv; 
    private long variationCogCircInv; 
    private long variationFreeSeasonCircInv; 
    private long variationBeyondLifeTimeCirc; 
    private long variationQtyCustomerRentStop; 
    private long variationQtyRentStop; 
    private long variationQtyRentEmblem; 
    private long variationQtyReplacement; 
    private long variationQtyAssigned; 
    private long variationRentedDepositStock; 
    private long variationQtySubstitute; 
    private long variationRentedPerPiecePool;
    /**
     * Quantity fields that have variation counterparts above.
     */
    private long totalCircInv;
    private long maxInv;
    private long maxFreeInv;
    private long qtyRentedDepositStock;
    private long cogCircInv;
    private long freeSeasonCircInv;
    /**
     * The only non-numeric value besides the two references; it starts false.
     */
    private boolean noDepartmentBudget;
    private long freeIssuedCircInv;
    private long qtyCustomerRentStop;
    private long qtyRentStop;

    public long getQtyRentEmblem() {
        return qtyRentEmblem;
    }

    public void setQtyRentEmblem(long qtyRentEmblem) {
        this.qtyRentEmblem = qtyRentEmblem;
    }

    /**
     * The no-argument constructor delegates with ID -1, the same value DTOStatusQuoHeader uses for
     * its unset business unit ID.
     */
    public DTOSQItemsInCirculation() {
        this(-1L);
    }

    public DTOSQItemsInCirculation(long id) {
        // The superclass is constructed first, and only then does fillDefaultValues run, so
        // anything the superclass constructor sets is already in place.
        super(id);
        fillDefaultValues();
    }

    /**
     * Left empty, so the Java defaults stand; because it is public and not final, an override in a
     * subclass would be run from this constructor before that subclass's own field initializers
     * have run.
     */
    public void fillDefaultValues() {
    }

    public long getQtyRentedPerPiecePool() {
        return qtyRentedPerPiecePool;
    }

    public void setQtyRentedPerPiecePool(long qtyRentedPerPiecePool) {
        this.qtyRentedPerPiecePool = qtyRentedPerPiecePool;
    }

    public long getBeyondLifeTimeCirc() {
        return beyondLifeTimeCirc;
    }

    public void setBeyondLifeTimeCirc(long beyondLifeTimeCirc) {
        this.beyondLifeTimeCirc = beyondLifeTimeCirc;
    }

    public long getDistributionPointID() {
        return distributionPointID;
    }

    public void setDistributionPointID(long distributionPointID) {
        this.distributionPointID = distributionPointID;
    }

    public long getCostCenterID() {
        return costCenterID;
    }

    public void setCostCenterID(long costCenterID) {
        this.costCenterID = costCenterID;
    }

    /**
     * Returns the value of the capitalized field, which is read and written only through this
     * pair.
     */
    public long getProductID() {
        return ProductID;
    }

    public void setProductID(long productID) {
        ProductID = productID;
    }

    public long getSizeDefID() {
        return SizeDefID;
    }

    public void setSizeDefID(long sizeDefID) {
        SizeDefID = sizeDefID;
    }

    public long getFinishingMethodID() {
        return FinishingMethodID;
    }

    public void setFinishingMethodID(long finishingMethodID) {
        FinishingMethodID = finishingMethodID;
    }

    public long getWearerEmploymentID() {
        return WearerEmploymentID;
    }

    public void setWearerEmploymentID(long wearerEmploymentID) {
        WearerEmploymentID = wearerEmploymentID;
    }

    /**
     * Returns the same object that was last stored, or null if no header was set.
     */
    public DTOStatusQuoHeader getStatusQuoHeader() {
        return statusQuoHeader;
    }

    public void setStatusQuoHeader(DTOStatusQuoHeader statusQuoHeader) {
        this.statusQuoHeader = statusQuoHeader;
    }

    public EmblemTemplate getEmblemTemplate() {
        return emblemTemplate;
    }

    public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
        this.emblemTemplate = emblemTemplate;
    }

    /**
     * The variation accessors are plain reads and writes that do no checking, clamping or sign
     * handling, so negative values are stored as given.
     */
    public long getVariationMaxInv() {
        return variationMaxInv;
    }

    public void setVariationMaxInv(long variationMaxInv) {
        this.variationMaxInv = variationMaxInv;
    }

    public long getVariationTotalCircInv() {
        return variationTotalCircInv;
    }

    public void setVariationTotalCircInv(long variationTotalCircInv) {
        this.variationTotalCircInv = variationTotalCircInv;
    }

    public long getVariationChangesPerWeek() {
        return variationChangesPerWeek;
    }

    public void setVariationChangesPerWeek(long variationChangesPerWeek) {
        this.variationChangesPerWeek = variationChangesPerWeek;
    }

    public long getVariationMaxFreeInv() {
        return variationMaxFreeInv;
    }

    public void setVariationMaxFreeInv(long variationMaxFreeInv) {
        this.variationMaxFreeInv = variationMaxFreeInv;
    }

    public long getVariationRentedPerPiece() {
        return variationRentedPerPiece;
    }

    public void setVariationRentedPerPiece(long variationRentedPerPiece) {
        this.variationRentedPerPiece = variationRentedPerPiece;
    }

    public long getVariationRentedOther() {
        return variationRentedOther;
    }

    public void setVariationRentedOther(long variationRentedOther) {
        this.variationRentedOther = variationRentedOther;
    }

    public long getVariationFreeIssuedCircInv() {
        return variationFreeIssuedCircInv;
    }

    public void setVariationFreeIssuedCircInv(long variationFreeIssuedCircInv) {
        this.variationFreeIssuedCircInv = variationFreeIssuedCircInv;
    }

    public long getVariationCogCircInv() {
        return variationCogCircInv;
    }

    public void setVariationCogCircInv(long variationCogCircInv) {
        this.variationCogCircInv = variationCogCircInv;
    }

    public long getVariationFreeSeasonCircInv() {
        return variationFreeSeasonCircInv;
    }

    public void setVariationFreeSeasonCircInv(long variationFreeSeasonCircInv) {
        this.variationFreeSeasonCircInv = variationFreeSeasonCircInv;
    }

    public long getVariationBeyondLifeTimeCirc() {
        return variationBeyondLifeTimeCirc;
    }

    public void setVariationBeyondLifeTimeCirc(long variationBeyondLifeTimeCirc) {
        this.variationBeyondLifeTimeCirc = variationBeyondLifeTimeCirc;
    }

    public long getVariationQtyCustomerRentStop() {
        return variationQtyCustomerRentStop;
    }

    public void setVariationQtyCustomerRentStop(long variationQtyCustomerRentStop) {
        this.variationQtyCustomerRentStop = variationQtyCustomerRentStop;
    }

    public long getVariationQtyRentStop() {
        return variationQtyRentStop;
    }

    public void setVariationQtyRentStop(long variationQtyRentStop) {
        this.variationQtyRentStop = variationQtyRentStop;
    }

    public long getVariationQtyRentEmblem() {
        return variationQtyRentEmblem;
    }

    public void setVariationQtyRentEmblem(long variationQtyRentEmblem) {
        this.variationQtyRentEmblem = variationQtyRentEmblem;
    }

    public long getVariationQtyReplacement() {
        return variationQtyReplacement;
    }

    public void setVariationQtyReplacement(long variationQtyReplacement) {
        this.variationQtyReplacement = variationQtyReplacement;
    }

    public long getVariationQtyAssigned() {
        return variationQtyAssigned;
    }

    public void setVariationQtyAssigned(long variationQtyAssigned) {
        this.variationQtyAssigned = variationQtyAssigned;
    }

    public long getVariationRentedDepositStock() {
        return variationRentedDepositStock;
    }

    public void setVariationRentedDepositStock(long variationRentedDepositStock) {
        this.variationRentedDepositStock = variationRentedDepositStock;
    }

    public long getVariationQtySubstitute() {
        return variationQtySubstitute;
    }

    public void setVariationQtySubstitute(long variationQtySubstitute) {
        this.variationQtySubstitute = variationQtySubstitute;
    }

    public long getVariationRentedPerPiecePool() {
        return variationRentedPerPiecePool;
    }

    public void setVariationRentedPerPiecePool(long variationRentedPerPiecePool) {
        this.variationRentedPerPiecePool = variationRentedPerPiecePool;
    }

    /**
     * Unlike the variation fields, these have no relation maintained to their variation pairs;
     * callers must set both if both are needed.
     */
    public long getTotalCircInv() {
        return totalCircInv;
    }

    public void setTotalCircInv(long totalCircInv) {
        this.totalCircInv = totalCircInv;
    }

    public long getMaxInv() {
        return maxInv;
    }

    public void setMaxInv(long maxInv) {
        this.maxInv = maxInv;
    }

    public long getMaxFreeInv() {
        return maxFreeInv;
    }

    public void setMaxFreeInv(long maxFreeInv) {
        this.maxFreeInv = maxFreeInv;
    }

    public long getQtyRentedDepositStock() {
        return qtyRentedDepositStock;
    }

    public void setQtyRentedDepositStock(long qtyRentedDepositStock) {
        this.qtyRentedDepositStock = qtyRentedDepositStock;
    }

    public long getCogCircInv() {
        return cogCircInv;
    }

    public void setCogCircInv(long cogCircInv) {
        this.cogCircInv = cogCircInv;
    }

    public long getFreeSeasonCircInv() {
        return freeSeasonCircInv;
    }

    public void setFreeSeasonCircInv(long freeSeasonCircInv) {
        this.freeSeasonCircInv = freeSeasonCircInv;
    }

    /**
     * Boolean getter with the is prefix, as bean-style frameworks expect for a primitive boolean
     * property.
     */
    public boolean isNoDepartmentBudget() {
        return noDepartmentBudget;
    }

    public void setNoDepartmentBudget(boolean noDepartmentBudget) {
        this.noDepartmentBudget = noDepartmentBudget;
    }

    public long getFreeIssuedCircInv() {
        return freeIssuedCircInv;
    }

    public void setFreeIssuedCircInv(long freeIssuedCircInv) {
        this.freeIssuedCircInv = freeIssuedCircInv;
    }

    public long getQtyCustomerRentStop() {
        return qtyCustomerRentStop;
    }

    public void setQtyCustomerRentStop(long qtyCustomerRentStop) {
        this.qtyCustomerRentStop = qtyCustomerRentStop;
    }

    public long getQtyRentStop() {
        return qtyRentStop;
    }

    public void setQtyRentStop(long qtyRentStop) {
        this.qtyRentStop = qtyRentStop;
    }

    /**
     * Placed last, but it belongs with the quantity accessors at the top of the class.
     */
    public long getQtyRentedPerPiece() {
        return qtyRentedPerPiece;
    }

    public void setQtyRentedPerPiece(long qtyRentedPerPiece) {
        this.qtyRentedPerPiece = qtyRentedPerPiece;
    }
}
