/*
 * Keeps its own copy of all suggestions plus a filtered list. The custom Filter computes matches
 * in performFiltering, off the UI thread, and publishResults swaps them into mSuggestions.
 * getCount, getItem and getView read only mSuggestions. The superclass is built with no items, so
 * only these overrides decide what the dropdown shows.
 */
package rich.developerbox.richcash.support.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail suggestions for an AutoCompleteTextView. Typing keeps the suggestions that start with the
 * typed text first, then those that only contain it; matching ignores case.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    private final int mResource;
    private final int mTextViewResourceId;
    private final List<String> mAllSuggestions;
    private final List<String> mSuggestions = new ArrayList<>();
    private final LayoutInflater mInflater;

    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> suggestions, LayoutInflater inflater) {
        super(context, resource, textViewResourceId);
        this.mResource = resource;
        this.mTextViewResourceId = textViewResourceId;
        // The copy keeps later changes to the caller's list from affecting filtering, which reads
        // this list from the filter thread.
        this.mAllSuggestions = new ArrayList<>(suggestions);
        this.mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    @Override
    public String getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. mResource must contain a TextView with
        // mTextViewResourceId.
        View row = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
        TextView text = (TextView) row.findViewById(mTextViewResourceId);
        text.setText(getItem(position));
        return row;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> startsWith = new ArrayList<>();
            List<String> contains = new ArrayList<>();
            // A null constraint yields an empty result, so no suggestions show.
            if (constraint != null) {
                String typed = constraint.toString().toLowerCase();
                for (String suggestion : mAllSuggestions) {
                    String lower = suggestion.toLowerCase();
                    // For example, typing "an" matches "Anna" as a prefix and "Joan" only by
                    // containment, so "Anna" is listed first. Each suggestion lands in at most one
                    // list, so none repeats.
                    if (lower.startsWith(typed)) {
                        startsWith.add(suggestion);
                    } else if (lower.contains(typed)) {
                        contains.add(suggestion);
                    }
                }
            }
            startsWith.addAll(contains);
            FilterResults results = new FilterResults();
            results.values = startsWith;
            results.count = startsWith.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mSuggestions.clear();
            mSuggestions.addAll((List<String>) results.values);
            // With results the view refreshes. With none, invalidation tells the view the data is
            // gone so the dropdown can close.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };
}
