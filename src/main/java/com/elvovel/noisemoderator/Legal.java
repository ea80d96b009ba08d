/*
 * Shows the legal text from its layout and attaches a FinishActivityListener, built with this
 * activity, to clicks on the scroll view's inner layout.
 */
package com.elvovel.noisemoderator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import app.noise.ui.FinishActivityListener;

public class Legal extends Activity
{
    /* ---------- DECLARATION OF DATA MEMBERS ---------- */
    public
        LinearLayout scrollLayout;

    /* ----------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal);

        scrollLayout = findViewById(R.id.layoutScrollView);
        scrollLayout.setOnClickListener(new FinishActivityListener(this));
    }
}
