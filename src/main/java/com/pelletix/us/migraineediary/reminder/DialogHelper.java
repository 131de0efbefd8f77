/*
 * Builds and shows Android alert dialogs. The static showMessage, showConfirm and showChoice build
 * a dialog on the given activity and show it at once. An instance holds a context plus yes and no
 * labels read from string resources. It builds its dialog through createDialog, and
 * showDialogDeferred shows it on a later message-loop pass and centers the text.
 * showDialogDeferred creates a Handler, so it must run on a thread that has a Looper.
 */
package com.pelletix.us.migraineediary.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;

/**
 * <code>DialogHelper </code> shows alert dialogs for displaying instructions,
 * messages and warnings at different places in the app.
 */
public class DialogHelper
{
    private final Context context;
    /**
     * Filled from the yes and no string resources in the constructor; setYesLabel can replace the
     * yes text later.
     */
    private String yesLabel = "";
    private String noLabel = "";

    public DialogHelper(Context context)
    {
        this.context = context;
        yesLabel = context.getResources().getString(R.string.yes);
        noLabel = context.getResources().getString(R.string.no);
    }

    public static void showMessage(Activity activity, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder
                .setMessage(message)
                .setPositiveButton(
                        activity.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The OK button just cancels the dialog. The builder leaves it
                                // cancelable, so the back key also closes it.
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showConfirm(Activity activity, String title, String message,
                                   DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), onClickListener);
        AlertDialog dialog = builder.create();
        // Not cancelable, so back cannot close it and OK is the only exit. AlertDialog dismisses
        // itself after the button's listener runs.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showChoice(Activity activity,
                                  String title, String message,
                                  String negButtonText, DialogInterface.OnClickListener onClickListener1,
                                  String posButtonText, DialogInterface.OnClickListener onClickListener2)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        // The positive button takes the second listener and the negative button the first,
        // following the negative-then-positive parameter order. Either listener may be null, in
        // which case its button only closes the dialog.
        builder.setPositiveButton(posButtonText, onClickListener2);
        builder.setNegativeButton(negButtonText, onClickListener1);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void centerMessage(AlertDialog dialog)
    {
        // The message view exists only once the dialog has been shown, so this must run after
        // show(); showDialogDeferred keeps that order.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    private AlertDialog createDialog(DialogInterface.OnClickListener onClickListener, String message)
    {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With the selector fixed at 0, the dialog built is the case 0 form: an empty title, the
        // message, not cancelable, and one OK button.
        switch( 0 )
        {
            case 0:
                builder.setTitle("");
                builder.setMessage(message);
                builder.setCancelable(false);

                // Without a caller listener, OK falls back to one that just dismisses, so null is
                // a valid argument.
                if (onClickListener == null)
                {
                    onClickListener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    };
                }
                builder.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener);
                break;

            case 1:
                builder.setTitle("");
                builder.setMessage(message);
                builder.setCancelable(false);

                if (onClickListener == null)
                {
                    onClickListener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    };
                }
                builder.setPositiveButton(yesLabel, onClickListener);
                builder.setNegativeButton(noLabel, null);
                break;

            case 2:
                builder.setTitle("");
                ProgressDialog progress = new ProgressDialog(context);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage(message);
                progress.setIndeterminate(false);
                progress.setCancelable(false);
                progress.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        return keyCode == KeyEvent.KEYCODE_SEARCH;
                    }
                });
                return progress;

            case 3:
                builder.setTitle("");
                builder.setCancelable(false);

                if (onClickListener == null)
                {
                    onClickListener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    };
                }
                DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                builder.setPositiveButton(yesLabel, onClickListener);
                builder.setNegativeButton(context.getResources().getString(R.string.dialog_btn_cancel), cancellistener);
                builder.setNeutralButton(noLabel, null);
                break;

            default:
                break;
        }

        // create() builds the dialog but does not show it; showing is left to the caller.
        dialog = builder.create();

        return dialog;
    }

    public void showDialogDeferred(DialogInterface.OnClickListener onClickListener, String message)
    {
        final AlertDialog dialog = createDialog(onClickListener, message);
        // Posting to a Handler on the current thread delays show() until the current message has
        // finished, for example until an activity callback returns. centerMessage runs right after
        // show(), so the message view exists by then.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.show();
                centerMessage(dialog);
            }
        });
    }

    public void setYesLabel(String yesLabel)
    {
        this.yesLabel = yesLabel;
    }
}
