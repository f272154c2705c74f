/*
 * Callback that receives the finished Service8 task's result string.
 */
package rich.developerbox.richcash.Background;

public interface Service8Responder {
    void onOffersChecked(String message);

}
