/*
 * A plain record of an id plus message, date, status and count strings, filled by one of several
 * constructors. Fields a constructor does not set stay null, or 0 for the id.
 * ForgetPasswordActivity builds one per reset notification and passes it to
 * DatabaseHandler.addContact.
 */
package rich.developerbox.richcash;

public class Contact {

    //private variables
    int _id;
    String count;
    String status;
    String date,_message;


    public Contact(){

    }

    /**
     * The arguments come in the order id, message, date, status, count, which differs from the
     * field declaration order.
     */
    public Contact(int id,String _message, String date, String status, String count){
        this._id = id;
        this._message = _message;
        this.date = date;
        this.status = status;
        this.count = count;

    }
    /**
     * Message and date stay null here.
     */
    public Contact(int id, String status, String count){
        this._id = id;
        this.status = status;
        this.count = count;

    }

    /**
     * Only id and count are set; message, date and status stay null.
     */
    public Contact(int id, String count){
        this._id = id;
        this.count = count;

    }



    public int getID(){
        return this._id;
    }

    public void setID(int id){
        this._id = id;
    }

    public String getMessage(){
        return this._message;
    }


    public void setMessage(String message){
        this._message = message;
    }

    public String getDate(){
        return this.date;
    }

    public void setDate(String date){
        this.date = date;
    }

    public String getStatus(){
        return this.status;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getCount(){
        return this.count;
    }

    public void setCount(String count){
        this.count = count;
    }



}
