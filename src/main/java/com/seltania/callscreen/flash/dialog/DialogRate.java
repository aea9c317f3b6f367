/*
 * Shows a two-button rating prompt and remembers in the "rate" preferences whether the user chose
 * to rate. A caller checks checkRated before showing it; Rate opens this package's store page and
 * sets the flag, while Exit only runs the callback.
 */
package com.seltania.callscreen.flash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.seltania.callscreen.flash.R;

/**
 * Asks the user to rate the app before leaving. Rate opens the store page and is remembered, Exit
 * hands over to the callback.
 */
public class DialogRate extends Dialog implements View.OnClickListener {

    private DialogCallBack dialogCallBack;
    private SharedPreferences preferences;

    public DialogRate(Context context, DialogCallBack dialogCallBack) {
        super(context);
        this.dialogCallBack = dialogCallBack;
        // The flag lives in its own "rate" file, so a later dialog, even in a new activity, reads
        // what an earlier one wrote.
        preferences = context.getSharedPreferences("rate", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.bt_rate).setOnClickListener(this);
        findViewById(R.id.bt_exit).setOnClickListener(this);
    }

    public boolean checkRated() {
        return preferences.getBoolean("rated", false);
    }

    @Override
    public void onClick(View view) {
        // Dismissed before either branch, so the dialog is gone whatever the store launch or the
        // callback does next.
        dismiss();
        if (view.getId() == R.id.bt_rate) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getContext().getPackageName())));
            // Written only after startActivity returns, so if no app can handle the market URI and
            // the call throws, the flag stays false.
            preferences.edit().putBoolean("rated", true).apply();
        } else {
            // Only bt_rate and bt_exit have this listener, so this branch is reached only by Exit.
            dialogCallBack.callBack();
        }
    }

    public interface DialogCallBack {

        void callBack();
    }
}
