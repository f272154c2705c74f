/*
 * Shows a list from two parallel arrays: mDataSet gives each row's text and mDataSetTypes gives
 * its view type. getItemViewType reads the type for a position. onCreateViewHolder picks the
 * layout and holder subclass for that type, and onBindViewHolder casts the holder back by the same
 * type to set its text.
 */
package rich.developerbox.richcash;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    private String[] mDataSet;
    private int[] mDataSetTypes;

    private static final String TAG = "CustomAdapter";

    /**
     * View-type codes that dataSetTypes entries are expected to hold.
     */
    public final static int WEATHER = 0;
    public final static int SCORE = 1;
    public final static int NEWS = 2;


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {

            super(v);
        }


    }

    /**
     * dataSetTypes needs at least as many entries as dataSet, or getItemViewType indexes past its
     * end.
     */
    public CustomAdapter(String[] dataSet, int[] dataSetTypes) {
        mDataSet = dataSet;
        mDataSetTypes = dataSetTypes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        ViewHolder holder;
        // Any type other than WEATHER or NEWS, not just SCORE, gets the score layout.
        if (viewType == WEATHER) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.weather_card, viewGroup, false);
            holder = new WeatherViewHolder(v);
        } else if (viewType == NEWS){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.news_card, viewGroup, false);
            holder = new NewsViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.score_card, viewGroup, false);
            holder = new ScoreViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // These casts hold only because onCreateViewHolder created the holder subclass that
        // matches the same type.
        if (viewHolder.getItemViewType() == WEATHER) {
            WeatherViewHolder holder = (WeatherViewHolder)viewHolder;
            holder.temp.setText(mDataSet[position]);
        } else if (viewHolder.getItemViewType() == NEWS) {
            NewsViewHolder holder = (NewsViewHolder)viewHolder;
            holder.headline.setText(mDataSet[position]);
        } else {
            ScoreViewHolder holder = (ScoreViewHolder)viewHolder;
            holder.score.setText(mDataSet[position]);
        }

    }

    @Override
    public int getItemCount() {
        return mDataSet.length;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSetTypes[position];
    }

    /**
     * Inner, non-static holders; each looks up its own views from its card layout.
     */
    public class WeatherViewHolder extends ViewHolder{
        TextView temp;

        public WeatherViewHolder(View v) {
            super(v);
            temp = (TextView)v.findViewById(R.id.temp);

        }
    }

    public class NewsViewHolder extends ViewHolder{
        TextView headline;
        Button read_more;

        public NewsViewHolder(View v) {
            super(v);
            headline = (TextView)v.findViewById(R.id.headline);
            read_more = (Button)v.findViewById(R.id.read_more);
        }
    }

    public class ScoreViewHolder extends ViewHolder {
        TextView score;

        public ScoreViewHolder(View v) {
            super(v);
            score = (TextView)v.findViewById(R.id.score);
        }
    }
}
