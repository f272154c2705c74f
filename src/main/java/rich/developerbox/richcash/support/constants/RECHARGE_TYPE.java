/*
 * Five recharge types, each with a display label. Parallel label and active/inactive drawable-id
 * arrays share one order, so an index from getRechargeTypeIndex or getRechargeTypeIndexByString
 * selects matching entries in each. String lookups compare labels ignoring case and fall back to
 * PREPAID_MOBILE or index 0 when nothing matches. Every array method builds a new array per call.
 */
package rich.developerbox.richcash.support.constants;

import rich.developerbox.richcash.R;

/**
 * Types of Recharge
 * 1. Prepaid Mobile
 * 2. Postpaid Mobile
 * 3. DTH
 * 4. Prepaid Datacard
 * 5. Postpaid Datacard
 */
public enum RECHARGE_TYPE {
    PREPAID_MOBILE("Prepaid Mobile"),
    POSTPAID_MOBILE("Postpaid Mobile"),
    DTH("DTH"),
    PREPAID_DATACARD("Prepaid DataCard"),
    POSTPAID_DATACARD("Postpaid DataCard");

    /**
     * The label is used by toString and by both string lookups.
     */
    private String mRechargeType;

    RECHARGE_TYPE(String rechargeType) {
        mRechargeType = rechargeType;
    }

    @Override
    public String toString() {
        return mRechargeType;
    }

    public static RECHARGE_TYPE[] getRechargeType() {
        return new RECHARGE_TYPE[]{
                PREPAID_MOBILE,
                POSTPAID_MOBILE,
                DTH,
                PREPAID_DATACARD,
                POSTPAID_DATACARD
        };
    }

    public static String[] rechargeTypeText() {
        return new String[]{
                PREPAID_MOBILE.toString(),
                POSTPAID_MOBILE.toString(),
                DTH.toString(),
                PREPAID_DATACARD.toString(),
                POSTPAID_DATACARD.toString()
        };
    }

    /**
     * This order must stay aligned with getRechargeType and rechargeTypesOffIconId.
     * TransactionsAdapter indexes this array by label.
     */
    public static int[] rechargeTypesOnIconId() {
        return new int[]{
                R.drawable.ic_prepaid_mobile,
                R.drawable.ic_postpaid_mobile,
                R.drawable.ic_dth,
                R.drawable.ic_prepaid_datacard,
                R.drawable.ic_postpaid_datacard
        };
    }

    public static int[] rechargeTypesOffIconId() {
        return new int[]{
                R.drawable.ic_prepaid_mobile_inactive,
                R.drawable.ic_postpaid_mobile_inactive,
                R.drawable.ic_dth_inactive,
                R.drawable.ic_prepaid_datacard_inactive,
                R.drawable.ic_postpaid_datacard_inactive
        };
    }

    public static String getRechargeType(RECHARGE_TYPE type) {
        return type.toString();
    }

    /**
     * Because case is ignored, "prepaid datacard" gives PREPAID_DATACARD. An unknown string gives
     * PREPAID_MOBILE.
     */
    public static RECHARGE_TYPE getRechargeTypeByString(String rechargeTypeString) {
        return rechargeTypeString.equalsIgnoreCase(PREPAID_MOBILE.toString()) ? PREPAID_MOBILE :
                rechargeTypeString.equalsIgnoreCase(POSTPAID_MOBILE.toString()) ? POSTPAID_MOBILE :
                rechargeTypeString.equalsIgnoreCase(DTH.toString()) ? DTH :
                rechargeTypeString.equalsIgnoreCase(PREPAID_DATACARD.toString()) ? PREPAID_DATACARD :
                rechargeTypeString.equalsIgnoreCase(POSTPAID_DATACARD.toString()) ? POSTPAID_DATACARD : PREPAID_MOBILE;
    }

    public static int getRechargeTypeIndexByString(String rechargeTypeString) {
        // A PREPAID_MOBILE match returns 0 directly. Otherwise the chain tries the other four
        // labels, e.g. "DTH" gives 2, and a string with no match gives 0.
        return !rechargeTypeString.equalsIgnoreCase(PREPAID_MOBILE.toString()) ?
                rechargeTypeString.equalsIgnoreCase(POSTPAID_MOBILE.toString()) ? 1 :
                        rechargeTypeString.equalsIgnoreCase(DTH.toString()) ? 2 :
                                rechargeTypeString.equalsIgnoreCase(PREPAID_DATACARD.toString()) ? 3 :
                                        rechargeTypeString.equalsIgnoreCase(POSTPAID_DATACARD.toString()) ? 4 : 0 : 0;
    }

    public static int getRechargeTypeIndex(RECHARGE_TYPE rechargeType) {
        switch (rechargeType) {
            case PREPAID_MOBILE:
                return 0;
            case POSTPAID_MOBILE:
                return 1;
            case DTH:
                return 2;
            case PREPAID_DATACARD:
                return 3;
            case POSTPAID_DATACARD:
                return 4;

        }
        // The five cases cover every constant, but the compiler still requires a return after a
        // switch without a default.
        return 0;
    }
}
