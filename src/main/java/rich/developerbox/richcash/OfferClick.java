/*
 * Holds one offer-click row as four strings: the offer name used as key, a package name, a status
 * and a datetime. OfferClickDbHandler fills it by column position.
 */
package rich.developerbox.richcash;

public class OfferClick {

    String offer;
    String status;
    String packagename;
    String datetime;

    public OfferClick() {
    }

    /**
     * Arguments arrive as offer, pack, status, datetime. pack is stored in packagename.
     */
    public OfferClick(String offer, String pack, String status, String datetime) {
        this.offer = offer;
        this.status = status;
        this.packagename = pack;
        this.datetime = datetime;
    }

    /**
     * Leaves packagename and datetime null. That is enough for updateContact, which writes only
     * status keyed by offer.
     */
    public OfferClick(String offer, String status) {
        this.offer = offer;
        this.status = status;

    }


    public String getOffer() {
        return this.offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPack() {
        return this.packagename;
    }

    public void setPack(String pack) {
        this.packagename = pack;
    }

    public String getDatetime() {
        return this.datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
