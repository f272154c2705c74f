package rich.developerbox.richcash;

/**
 * Holds one row of Retentiontable: a retention bonus (bal) and its message, stored with the time
 * it was earned (date, "dd-MM-yyyy HH:mm:ss"). status is "0" while pending, "1" once credited and
 * "2" when the server refused it.
 */
public class Retention {

    String id;
    String bal;
    String message;
    String date;
    String status;

    public Retention(String id, String bal, String message, String date, String status) {
        this.id = id;
        this.bal = bal;
        this.message = message;
        this.date = date;
        this.status = status;
    }

    /**
     * Leaves bal, message and date null. That is enough for updateContact, which reads only id
     * and status.
     */
    public Retention(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return this.id;
    }

    public String getBal() {
        return this.bal;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDate() {
        return this.date;
    }

    public String getStatus() {
        return this.status;
    }
}
