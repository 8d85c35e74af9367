/*
 * Mutable holder for a poi id, a deal id and a vouchers string, matching the poiIdForDeal, dealId
 * and vouchers columns of the claimed_voucher table in VoucherDBConstants.
 */
package nz.co.selvifen.deal;

public class Voucher {

    private long poiId;
    private long dealID;
    private String vouchers;

    public Voucher(long poiId, long dealID, String vouchers) {
        this.poiId = poiId;
        this.dealID = dealID;
        this.vouchers = vouchers;
    }

    /**
     * Leaves both ids at 0 and vouchers null until the setters are called.
     */
    public Voucher() {

    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public long getDealID() {
        return dealID;
    }

    public void setDealID(long dealID) {
        this.dealID = dealID;
    }

    public String getVouchers() {
        return vouchers;
    }

    public void setVouchers(String vouchers) {
        this.vouchers = vouchers;
    }

}
