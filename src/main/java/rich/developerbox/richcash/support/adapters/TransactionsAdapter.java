/*
 * Binds a list of Transaction records to card views inflated from one layout, filling text fields
 * and a recharge-type icon for each row. The adapter keeps the last bound position across bind
 * calls. It compares each new position with that value to choose the direction flag passed to the
 * card animation. This lets cards animate one way while scrolling forward and the other way while
 * scrolling back.
 */
package rich.developerbox.richcash.support.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rich.developerbox.richcash.R;
import rich.developerbox.richcash.support.AnimationsLib;
import rich.developerbox.richcash.support.Transaction;
import rich.developerbox.richcash.support.constants.AnimationProperty;
import rich.developerbox.richcash.support.constants.RECHARGE_TYPE;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.TransactionsHolder> {

    private final AnimationProperty mAnimationProperty;
    private final Context mContext;
    private final AnimationsLib mAnimations;
    /**
     * Last position bound. It starts at 0, so binding position 0 first takes the false branch
     * below.
     */
    private int mPrevPosition = 0;
    /**
     * The caller's list is stored by reference, and getItemCount reads its size on every call.
     */
    private List<Transaction> mTransactions;

    public TransactionsAdapter(Context context, List<Transaction> transactions, AnimationProperty animationProperty) {
        this.mContext = context;
        this.mAnimationProperty = animationProperty;
        this.mAnimations = new AnimationsLib(context);
        this.mTransactions = transactions;
    }

    @Override
    public TransactionsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transactions_item, parent, false);
        return new TransactionsHolder(v);
    }

    @Override
    public void onBindViewHolder(TransactionsHolder holder, int position) {
        Transaction trans = mTransactions.get(position);
        // Each "==" becomes a space and the ends are trimmed, e.g. "12==34==" becomes "12 34".
        holder.tvAccountNo.setText(("" + trans.getAccountNo()).replace("==", " ").trim());
        holder.tvCarrier.setText("" + trans.getCarrier());
        // The amount is prefixed with the Indian rupee sign (U+20B9).
        holder.tvRechargeAmount.setText("\u20B9" + trans.getRechargeAmount());
        holder.tvDate.setText("" + trans.getDateTime());
        holder.status.setText("" + trans.getStatus());
        // Any recharge-type string that matches no label maps to index 0, so it shows the first
        // icon.
        holder.ivCarrierLogo.setImageResource(RECHARGE_TYPE.rechargeTypesOnIconId()[RECHARGE_TYPE.getRechargeTypeIndexByString(trans.getRechargeType())]);
        // A higher position than the last bind passes true. An equal or lower one, such as
        // rebinding the same row, passes false.
        if (position > mPrevPosition) {
            mAnimations.cardAnimation(holder, mAnimationProperty, true);
        } else {
            mAnimations.cardAnimation(holder, mAnimationProperty, false);
        }
        // This must be stored after animating, so the next bind compares against this row.
        mPrevPosition = position;
    }

    @Override
    public int getItemCount() {
        return mTransactions.size();
    }

    /**
     * Looks up the child views once per inflated item view, so binding does not repeat
     * findViewById.
     */
    protected class TransactionsHolder extends RecyclerView.ViewHolder {
        private TextView tvAccountNo, tvRechargeAmount, tvDate, tvCarrier, status;
        private ImageView ivCarrierLogo;

        public TransactionsHolder(View itemView) {
            super(itemView);
            tvAccountNo = (TextView) itemView.findViewById(R.id.tv_transaction_account_no);
            tvCarrier = (TextView) itemView.findViewById(R.id.tv_transaction_operator_name);
            tvRechargeAmount = (TextView) itemView.findViewById(R.id.tv_transaction_ribbon);
            tvDate = (TextView) itemView.findViewById(R.id.tv_transaction_datetime);
            ivCarrierLogo = (ImageView) itemView.findViewById(R.id.tv_transaction_type_logo);
            status = (TextView) itemView.findViewById(R.id.tv_transaction_status);
        }
    }
}
