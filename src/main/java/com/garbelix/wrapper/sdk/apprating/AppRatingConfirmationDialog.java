/*
 * Shows a two-button confirmation dialog built from the apprating_confirmation_view layout and
 * reports which button was tapped to a listener supplied by the caller. onCreate inflates the
 * layout and registers the dialog itself as the click handler for both buttons. onClick then maps
 * the tapped view's id to onOK or onCancel. setListener has to be called before the user taps,
 * because taps with no listener set are ignored.
 */
package com.garbelix.wrapper.sdk.apprating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbelix.wrapper.sdk.R;

public class AppRatingConfirmationDialog extends Dialog
        implements View.OnClickListener {

    public interface GPCAppRatingConfirmationListener {
        public void onOK();

        public void onCancel();
    }


    //For user interface
    private TextView title;

    private Button ok;
    private Button cancel;

    //Listener
    private GPCAppRatingConfirmationListener listener;

    private String marketName;

    public AppRatingConfirmationDialog(Context context) {
        super(context);
    }

    public AppRatingConfirmationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AppRatingConfirmationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Both ids are checked separately against R.id values. Nothing here dismisses the dialog after
     * a tap.
     */
    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            int id = v.getId();

            if (id == R.id.bt_ok) {
                this.listener.onOK();
            }
            if (id == R.id.bt_cancel) {
                this.listener.onCancel();
            }

        }
    }


    /**
     * findViewById only finds these views after setContentView has inflated the layout, so the
     * lookups and the listener wiring must stay after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apprating_confirmation_view);

        this.title = this.findViewById(R.id.tv_title);

        this.ok = this.findViewById(R.id.bt_ok);
        this.cancel = this.findViewById(R.id.bt_cancel);

        this.ok.setOnClickListener(this);
        this.cancel.setOnClickListener(this);
    }

    public void setListener(GPCAppRatingConfirmationListener listener) {
        this.listener = listener;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

}
