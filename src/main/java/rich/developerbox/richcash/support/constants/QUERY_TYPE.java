/*
 * Three query categories, each carrying a display label returned by toString. getQueryTypeById
 * maps a list position to that label.
 */
package rich.developerbox.richcash.support.constants;

/**
 * Query type
 * Query
 * Complaint
 * Other
 */
public enum QUERY_TYPE {

    QUERY("Query"),
    COMPLAINT("Complaint"),
    OTHER("Other");

    private String mQueryType;

    QUERY_TYPE(String queryType) {
        mQueryType = queryType;
    }

    @Override
    public String toString() {
        return mQueryType;
    }

    public static QUERY_TYPE[] getQueryType() {
        return new QUERY_TYPE[]{
                QUERY,
                COMPLAINT,
                OTHER
        };
    }

    /**
     * For example, 1 gives "Complaint". A position outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getQueryTypeById(int position) {
        return getQueryType()[position].toString();
    }
}
