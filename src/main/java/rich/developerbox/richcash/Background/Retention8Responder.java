package rich.developerbox.richcash.Background;

public interface Retention8Responder {
    void onResponse2(String message);
}
