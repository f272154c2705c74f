package rich.developerbox.richcash.support.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import rich.developerbox.richcash.support.constants.QUERY_TYPE;

/**
 * Spinner rows for the support tab, one per QUERY_TYPE in its declaration order, so a row's
 * position is also its index in QUERY_TYPE.getQueryType().
 */
public class QueryTypeAdapter extends ArrayAdapter<QUERY_TYPE> {

    public QueryTypeAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, QUERY_TYPE.getQueryType());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
