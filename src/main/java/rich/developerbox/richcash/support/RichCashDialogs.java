/*
 * Shows one-button messages in a single Dialog owned by each instance. Every public method loads a
 * layout into that same Dialog, fills the title, body and button text, and wires the button. A
 * click always dismisses the dialog first, then, depending on the method, does nothing more,
 * starts an Activity (optionally finishing the current one), or runs a Callable. Because the
 * Dialog is shared, calling a second method on the same instance replaces the content of the
 * dialog already shown, and flags set by an earlier call stay in place unless the later method
 * sets them again.
 */
package rich.developerbox.richcash.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.Callable;

import rich.developerbox.richcash.R;

public class RichCashDialogs {
 private Context mContext;
 /**
  * Created once in the constructor and reused by every method, so one instance shows at most one
  * dialog at a time.
  */
 private Dialog mDialog;

    /**
     * Private so that no instance can exist without a Context and a Dialog; every method uses
     * both.
     */
    private RichCashDialogs(){

    }
    public RichCashDialogs(Context context){
        mContext = context;
        mDialog = new Dialog(mContext);
    }

    /**
     * If dismissActivity is true, mContext must be an Activity, because the click handler casts it
     * to one in order to finish it.
     */
    public void activityStarter(@NonNull String title, @NonNull String body, @NonNull String buttonText, @NonNull final Intent intent, final boolean dismissActivity, boolean cancelable){
        mDialog.setContentView(R.layout.richcash_dialog);
        // Both flags take the same value, so a non-cancelable dialog can be closed neither by
        // tapping outside nor by the back key, only by the button.
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setCancelable(cancelable);
        TextView tvTitle = (TextView)mDialog.findViewById(R.id.tvTitle);
        TextView tvBody = (TextView)mDialog.findViewById(R.id.tvBody);
        Button button = (Button)mDialog.findViewById(R.id.btOk);
        // A null argument leaves the text already in the layout, so these checks keep a missing
        // value from clearing the view.
        if(title != null) {
            tvTitle.setText(title);
        }
        if(body != null){
            tvBody.setText(body);
        }
        if(buttonText != null){
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the new Activity starts and before the current
                // one finishes, so it is not left attached to an Activity that is going away.
                mDialog.dismiss();
                mContext.startActivity(intent);
                if(dismissActivity){
                    ((Activity)mContext).finish();
                }
            }
        });
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }
    /**
     * Runs method after the dialog closes. Any exception it throws is caught and printed, so a
     * failing action does not crash the click handler.
     */
    public void actionIntent(@NonNull String title, @NonNull String body, @NonNull String buttonText, boolean cancelable, @NonNull final Callable<Void> method) {
        mDialog.setContentView(R.layout.richcash_dialog);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setCancelable(cancelable);
        TextView tvTitle = (TextView)mDialog.findViewById(R.id.tvTitle);
        TextView tvBody = (TextView)mDialog.findViewById(R.id.tvBody);
        Button button = (Button)mDialog.findViewById(R.id.btOk);
        if(title != null) {
            tvTitle.setText(title);
        }
        if(body != null){
            tvBody.setText(body);
        }
        if(buttonText != null){
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Callable<Void> is used only for its side effect; the returned value is ignored.
                try {
                    method.call();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }

    /**
     * Plain message dialog whose button only dismisses it.
     */
    public void standard(@NonNull String title, @NonNull String body, @NonNull String buttonText, boolean cancelable){
        mDialog.setContentView(R.layout.richcash_dialog);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setCancelable(cancelable);
        TextView tvTitle = (TextView)mDialog.findViewById(R.id.tvTitle);
        TextView tvBody = (TextView)mDialog.findViewById(R.id.tvBody);
        Button button = (Button)mDialog.findViewById(R.id.btOk);
        if(title != null) {
            tvTitle.setText(title);
        }
        if(body != null){
            tvBody.setText(body);
        }
        if(buttonText != null){
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }
    public void standardWithListnerMethod(@NonNull String title, @NonNull String body, @NonNull String buttonText, boolean cancelable, final Callable<Void> method){
        mDialog.setContentView(R.layout.richcash_dialog);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setCancelable(cancelable);
        TextView tvTitle = (TextView)mDialog.findViewById(R.id.tvTitle);

        TextView tvBody = (TextView)mDialog.findViewById(R.id.tvBody);
        Button button = (Button)mDialog.findViewById(R.id.btOk);
        if(title != null) {
            tvTitle.setText(title);
        }
        if(body != null){
            tvBody.setText(body);
        }
        if(buttonText != null){
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                try {
                    method.call();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }

    /**
     * Uses a different layout and parses body as HTML, so markup tags in the text are rendered
     * rather than shown.
     */
    public void standardWithListnerMethod2(@NonNull String title, @NonNull String body, @NonNull String buttonText, final Callable<Void> method){
        mDialog.setContentView(R.layout.richcash_dialog_be_relaxed);
        // Only touch-outside cancelling is turned off here; setCancelable is not called. The back
        // key therefore follows whatever an earlier call on this instance set, or the Dialog
        // default if none did.
        mDialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView)mDialog.findViewById(R.id.tvTitle);

        TextView tvBody = (TextView)mDialog.findViewById(R.id.tvBody);
        Button button = (Button)mDialog.findViewById(R.id.btOk);
        if(title != null) {
            tvTitle.setText(title);
        }
        if(body != null){
            tvBody.setText(Html.fromHtml(body));
        }
        if(buttonText != null){
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                try {
                    method.call();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }

    /**
     * Overload that takes a SpannableStringBuilder, so styled spans in the body are kept when it
     * is set on the TextView.
     */
    public void standard(@NonNull String title, @NonNull SpannableStringBuilder body, @NonNull String buttonText, boolean cancelable){
        mDialog.setContentView(R.layout.richcash_dialog);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setCancelable(cancelable);
        TextView tvTitle = (TextView)mDialog.findViewById(R.id.tvTitle);
        TextView tvBody = (TextView)mDialog.findViewById(R.id.tvBody);
        Button button = (Button)mDialog.findViewById(R.id.btOk);
        if(title != null) {
            tvTitle.setText(title);
        }
        if(body != null){
            tvBody.setText(body);
        }
        if(buttonText != null){
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }
}
