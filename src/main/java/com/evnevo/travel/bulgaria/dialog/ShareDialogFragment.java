/*
 * Builds a share dialog that lists choices from a string-array resource and sends each click to a
 * listener the caller supplies. setOnClickListener must be called before the dialog is created, or
 * onCreateDialog throws.
 */
package com.evnevo.travel.bulgaria.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.evnevo.travel.bulgaria.R;

/**
 * Dialog - Partage
 *
 */
public class ShareDialogFragment extends DialogFragment {

    private final static String tag = ShareDialogFragment.class.getSimpleName();
    
    private DialogInterface.OnClickListener clickListener;

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {

        /** Listener */
        if (clickListener == null) {
            // Without a listener the list items would have no handler, so dialog creation stops
            // here.
            throw new IllegalArgumentException("DialogInterface.OnClickListener object have to be set via the setOnclickListener() method.");
        }

        /** Builder */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        /** Vue */
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_list, null, false);
        builder.setView(view);

        /** Titre */
        builder.setTitle(R.string.share_intent_title);
        
        /** Items */
        builder.setItems(R.array.share_dialog_list_items, clickListener);

        builder.setCancelable(true);

        /** Retour */
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick (DialogInterface dialog, int which) {
                // The Back button only closes the dialog and never reaches the caller's listener.
                ShareDialogFragment.this.dismiss();
            }
        });

        return builder.create();
    }

    public final void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

}
