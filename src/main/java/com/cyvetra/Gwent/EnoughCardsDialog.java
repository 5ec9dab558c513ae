/*
 * Builds a one-button alert telling the player that at least three cards are needed to play.
 */
package com.cyvetra.Gwent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

public class EnoughCardsDialog extends AppCompatDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Not enough cards")
                .setMessage("You need at least 3 cards to play. Buy and open cards to add them to your collection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        // The OK listener is empty because an AlertDialog button dismisses the dialog by itself
        // after its listener runs.
        return builder.create();
    }

}
