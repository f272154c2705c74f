/*
 * Binds a list of Movie offers into card_offer rows. Each bind fills the text, loads the thumbnail
 * through Glide and plays a card animation whose direction comes from comparing the position with
 * the previously bound one. Binding also asks TabActivity.FRAGMENT_3 to load a promoted ad for
 * certain neighbouring items. A row click sends the offer's fields as extras to
 * OfferDetailActivity, started for a result. removeItem edits the same list the adapter reads.
 */
package rich.developerbox.richcash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import rich.developerbox.richcash.Model.Movie;
import rich.developerbox.richcash.support.AnimationsLib;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.constants.AnimationProperty;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder> {

    private static final String TAG = AlbumsAdapter.class.getSimpleName();
    private final AnimationsLib mAnimations;
    private QuickstartPreferences mQuickstartPreferences;
    private Context mContext;
    private List<Movie> albumList;
    private final AnimationProperty mAnimationProperty;
    /**
     * The last position bound, used to tell scrolling down from scrolling up.
     */
    private int mPrevPosition = 0;

    /**
     * Caches the row's views so binding skips repeated findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView price;
        public TextView installButton;
        public ImageView thumbnail;
        private View seperator;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_offer_name);
            price = (TextView) view.findViewById(R.id.tv_offer_amount_btn);
            thumbnail = (ImageView) view.findViewById(R.id.iv_offer_icon);
            installButton = (TextView) view.findViewById(R.id.tv_install_btn);
            seperator = view.findViewById(R.id.divider);

        }
    }


    /**
     * The list is kept by reference, so removeItem changes the caller's list too. The context must
     * be an Activity, because the click handler casts it.
     */
    public AlbumsAdapter(Context mContext, List<Movie> albumList, AnimationProperty animationProperty) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.mAnimationProperty = animationProperty;
        this.mAnimations = new AnimationsLib(mContext);
        this.mQuickstartPreferences = new QuickstartPreferences(mContext);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_offer, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        setupAlbumListData(holder, position);
        // Binding 5 right after 4 passes true; binding 3 right after 4 passes false.
        if (position > mPrevPosition) {
            mAnimations.cardAnimation(holder, mAnimationProperty, true);
        } else {
            mAnimations.cardAnimation(holder, mAnimationProperty, false);
        }
        mPrevPosition = position;
        // With 10 items, position 9 satisfies 9 >= 9, so only the last row hides its divider.
        if (position >= albumList.size() - 1)
            holder.seperator.setVisibility(View.INVISIBLE);
        else
            holder.seperator.setVisibility(View.VISIBLE);

    }

    private void setupAlbumListData(MyViewHolder holder, final int position) {
        final Movie album = albumList.get(position);

        // With 5 items and the "Rate 5 stars." offer at position 1, item 3 is loaded. Otherwise
        // position 0 loads item 1 when at least two items exist. This runs on every bind, so
        // scrolling back can repeat the call.
        if (album.getName().trim().equalsIgnoreCase("Rate 5 stars.") && position + 2 < albumList.size()) {
            TabActivity.FRAGMENT_3.loadPromotedAd(albumList.get(position + 2));
        } else if (position == 0 && position + 1 < albumList.size()) {
            TabActivity.FRAGMENT_3.loadPromotedAd(albumList.get(position + 1));
        }

        holder.title.setText(album.getName());
        holder.price.setText("₹ " + album.getPrice());
        // A checking_click value of "1" labels the button Click; any other value labels it
        // Install.
        if (album.getChecking_click().equalsIgnoreCase("1")) {
            holder.installButton.setText("Click");
        } else holder.installButton.setText("Install");


        // loading album cover using Glide library
        Glide.with(mContext).load(album.getImgLink()).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);

        setAlbumClickListener(holder.itemView, holder.thumbnail, holder.price, position);

    }

    /**
     * Each listener captures the position it was bound at, and reads the item from albumList only
     * when clicked. After removeItem, the range rebind replaces these listeners with fresh
     * positions.
     */
    private void setAlbumClickListener(final View itemView, final ImageView imageView, final TextView textView, final int position) {


        // The request code comes from resources, so the activity's onActivityResult can match it
        // against the same value.
        final int requestCode = mContext.getResources().getInteger(R.integer.offer_detail_request_code);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Movie album = albumList.get(position);

                Class<?> destination = OfferDetailActivity.class;
                Intent offerIntent = new Intent(mContext, destination);
                offerIntent.putExtra("name", album.getName());
                offerIntent.putExtra("price", album.getPrice());
                offerIntent.putExtra("link", album.getLink());
                offerIntent.putExtra("image_link", album.getImgLink());
                offerIntent.putExtra("ins_teat", album.getIns_teat());
                offerIntent.putExtra("ins_price", album.getIns_price());
                offerIntent.putExtra("db_detail", album.getDb_detail());
                offerIntent.putExtra("db_web", album.getDb_web());
                offerIntent.putExtra("stop_url", album.getStop_url());
                offerIntent.putExtra("credit_rate", album.getCredit_rate());
                offerIntent.putExtra("checking_click", album.getChecking_click());
                offerIntent.putExtra("packagename", album.getPackagename());
                offerIntent.putExtra("ga_id", album.getGa_Id());
                // Shared-element scene transitions need API 21. On that level the thumbnail and
                // price views animate into the detail screen under their transition names; older
                // devices start the activity without options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> p = Pair.create((View) imageView, imageView.getTransitionName());
                    Pair<View, String> p2 = Pair.create((View) textView, textView.getTransitionName());
                    ActivityOptionsCompat sceneAnimation = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, p, p2);
                    ((Activity) mContext).startActivityForResult(offerIntent, requestCode, sceneAnimation.toBundle());
                } else {
                    ((Activity) mContext).startActivityForResult(offerIntent, requestCode);
                }

            }
        });

    }


    /**
     * Showing popup menu anchored to the given view
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        // Inflates menu_album into the popup and routes item clicks to MyMenuItemClickListener.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returning true marks the click as handled; false lets the menu system process it.
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    return true;
                case R.id.action_play_next:
                    return true;
                default:
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    public void animate(RecyclerView.ViewHolder viewHolder) {
        // setAnimation attaches the bounce animation to the item view; it runs when the view is
        // next drawn.
        final Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(mContext, R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }

    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws NameNotFoundException for a package not installed, which is
            // mapped to false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    public void removeItem(int position) {
        albumList.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward, so their captured click positions
        // move down by one. For example, removing index 2 from 5 items leaves 4 items and rebinds
        // from index 2.
        notifyItemRangeChanged(position, albumList.size());
    }

}
