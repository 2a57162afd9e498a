package ads.inhouse;

import android.content.DialogInterface;

/** The update dialog's "later": closes the dialog. */
public final class CancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
