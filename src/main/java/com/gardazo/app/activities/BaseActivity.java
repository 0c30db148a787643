/*
 * Gives activities a shared base. onCreate caches the application object for subclasses. Every
 * showAlert overload funnels into the four-argument form, which builds an alert with a single OK
 * button. The string-resource overloads resolve the message with getString first, and the
 * overloads without a delegate pass null, so OK then only dismisses the alert.
 */
package com.gardazo.app.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;

import com.gardazo.app.GardaZoApplication;
import com.gardazo.app.R;

import java.util.regex.Pattern;

/**
 * Gives every activity the application object, the email check and simple OK alerts.
 */
public class BaseActivity extends AppCompatActivity {

    protected GardaZoApplication application;
    protected final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the application class is GardaZoApplication. The field stays null until
        // this runs, so subclasses may read it only after calling super.onCreate.
        application = (GardaZoApplication) getApplication();
    }

    public void showAlert(int title, int message) {
        showAlert(title, getString(message), null);
    }

    public void showAlert(int title, int message, AlertDialogOkDelegate delegate) {
        showAlert(title, getString(message), delegate);
    }

    public void showAlert(int title, String message) {
        showAlert(title, message, null);
    }

    /**
     * The delegate, when given, is called once OK is pressed.
     */
    public void showAlert(int title, String message, final AlertDialogOkDelegate delegate) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delegate is null when an overload without one was used; the button
                        // still dismisses the dialog.
                        if (delegate != null) {
                            delegate.dialogOkPressed();
                        }
                    }
                })
                .show();
    }

    public interface AlertDialogOkDelegate {
        void dialogOkPressed();
    }
}
