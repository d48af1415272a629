/*
 * Builds alert dialogs whose title and message go into custom layouts chosen by the app's name.
 * The constructor compares the app_name string with three resource strings and inflates a red,
 * blue or orange title layout for a match, plus a shared message layout. The title, message and
 * icon views are kept, and the standard setTitle, setMessage and setIcon overrides write into
 * them, so code that uses only the base builder API still fills the custom views.
 */
package com.zendanor.denonaudio;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ThemedAlertDialogBuilder extends AlertDialog.Builder {

    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;

    public ThemedAlertDialogBuilder(Context context) {
        super(context);
        final View titleLayout;
        // All inflation and string lookups go through the application context from ContextHolder,
        // so it must be set before a builder is created.
        if (ContextHolder.getAppContext()
                         .getString(R.string.app_name)
                         .equals(ContextHolder.getAppContext().getString(
                                         R.string.audio))) {
            titleLayout = View.inflate(ContextHolder.getAppContext(),
                            R.layout.alert_dialog_title_red, null);
        } else if (ContextHolder.getAppContext()
                                .getString(R.string.app_name)
                                .equals(ContextHolder.getAppContext().getString(
                                                R.string.travel))) {
            titleLayout = View.inflate(ContextHolder.getAppContext(),
                            R.layout.alert_dialog_title_blue, null);
        } else if (ContextHolder.getAppContext()
                                .getString(R.string.app_name)
                                .equals(ContextHolder.getAppContext().getString(
                                                R.string.club))) {
            titleLayout = View.inflate(ContextHolder.getAppContext(),
                            R.layout.alert_dialog_title_orange, null);
        } else {
            // With no match, no custom layout is installed and titleView, messageView and iconView
            // stay null; the setters below can then only be used after one of the three names has
            // matched.
            titleLayout = null;
        }

        if (titleLayout != null) {
            titleView = (TextView) titleLayout.findViewById(R.id.alertTitle);
            iconView = (ImageView) titleLayout.findViewById(R.id.icon);
            // The custom layout takes the place of the standard title area, so the icon and title
            // have to be set through the views found in it.
            setCustomTitle(titleLayout);

            final View messageLayout = View.inflate(
                            ContextHolder.getAppContext(),
                            R.layout.alert_dialog_message, null);
            messageView = (TextView) messageLayout.findViewById(R.id.message);
            // The message layout is installed as the dialog's content view, and messages are
            // written to its TextView instead of the builder's own message area.
            setView(messageLayout);
        }
    }
    
    public ThemedAlertDialogBuilder setTitleResource(int resId) {
        titleView.setText(resId);
        return this;
    }

    public ThemedAlertDialogBuilder setTitleText(CharSequence text) {
        titleView.setText(text);
        return this;
    }

    public ThemedAlertDialogBuilder setMessageResource(int resId) {
        messageView.setText(resId);
        return this;
    }

    public ThemedAlertDialogBuilder setMessageText(CharSequence text) {
        messageView.setText(text);
        return this;
    }

    public ThemedAlertDialogBuilder setIconResource(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public ThemedAlertDialogBuilder setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        return this;
    }
    
    @Override
    public AlertDialog.Builder setIcon(int resId) {
        // Each override hands off to the matching custom setter, which returns this builder, so
        // chained calls keep working on the themed views.
        return setIconResource(resId);
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable drawable) {
        return setIconDrawable(drawable);
    }

    @Override
    public AlertDialog.Builder setMessage(int resId) {
        return setMessageResource(resId);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        return setMessageText(message);
    }

    @Override
    public AlertDialog.Builder setTitle(int resId) {
        return setTitleResource(resId);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence text) {
        return setTitleText(text);
    }
}
