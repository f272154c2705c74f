/*
 * Mutable holder for one offer entry: an int icon value, a name, a type string and an Intent. The
 * constructor sets all four without checks, and the setters replace them one at a time. getmIntent
 * hands back the stored Intent itself, so extras added to it change the held one.
 */
package rich.developerbox.richcash.support;

import android.content.Intent;

public class DiamondOffer {

    private int mOfferIcon;
    private String mOfferName;
    private String mOfferType;
    private Intent mIntent;

    public DiamondOffer(int mOfferIcon, String mOfferName, String mOfferType, Intent mIntent) {
        this.mOfferIcon = mOfferIcon;
        this.mOfferName = mOfferName;
        this.mOfferType = mOfferType;
        this.mIntent = mIntent;
    }

    public int getmOfferIcon() {
        return mOfferIcon;
    }

    public void setmOfferIcon(int mOfferIcon) {
        this.mOfferIcon = mOfferIcon;
    }

    public String getmOfferName() {
        return mOfferName;
    }

    public void setmOfferName(String mOfferName) {
        this.mOfferName = mOfferName;
    }

    public String getmOfferType() {
        return mOfferType;
    }

    public void setmOfferType(String mOfferType) {
        this.mOfferType = mOfferType;
    }

    public Intent getmIntent() {
        return mIntent;
    }

    public void setmIntent(Intent mIntent) {
        this.mIntent = mIntent;
    }
}
