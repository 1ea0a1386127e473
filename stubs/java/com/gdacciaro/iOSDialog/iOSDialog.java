// Stand-in for the iOSDialog library (com.gdacciaro.iOSDialog), which no registry here serves:
// a platform AlertDialog with a title, a subtitle and up to two buttons.
package com.gdacciaro.iOSDialog;

import android.app.AlertDialog;

public class iOSDialog {
    final AlertDialog alertDialog;

    iOSDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }
}
