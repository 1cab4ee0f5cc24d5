/*
 * Shows a long toast with centered text in the middle of the screen, replacing any toast shown
 * before.
 */
package com.renvivel.common.utility;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.widget.Toast;

import com.renvivel.common.PfCommons;

public final class ToastUtils
{
    private ToastUtils()
    {
    }

    private static Toast toast;

    public static void showCenterToast(final String message)
    {
        PfCommons.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static field keeps the last toast so a new message cancels it instead of
                // queuing behind it; it is only touched inside the runnable given to
                // runOnUiThread.
                if (toast!= null) {
                    toast.cancel();
                }
                SpannableString s = new SpannableString(message);
                s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                toast = Toast.makeText(PfCommons.getApplicationContext(), s, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0 , 0);
                toast.show();
            }
        });
    }

}
