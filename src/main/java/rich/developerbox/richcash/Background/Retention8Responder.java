/*
 * Callback that receives the finished Retention8 task's result string.
 */
package rich.developerbox.richcash.Background;

public interface Retention8Responder {
    void onRetentionChecked(String message);
}
