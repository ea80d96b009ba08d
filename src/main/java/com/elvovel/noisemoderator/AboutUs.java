/*
 * Shows the about screen from its layout and closes it when a touch is released within 1 pixel of
 * where it went down, so a tap ends the activity and a drag does not.
 */
package com.elvovel.noisemoderator;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

public class AboutUs extends Activity
{
    /**
     * Written on ACTION_DOWN and ACTION_UP so the up branch can measure how far the touch moved.
     */
    public float downX, downY, upX, upY;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent)
    {
        switch (touchEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = touchEvent.getX();
                downY = touchEvent.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                upX = touchEvent.getX();
                upY = touchEvent.getY();

                //close the screen on a tap that barely moved
                if(Math.sqrt((downX-upX)*(downX-upX) + (downY-upY)*(downY-upY)) < 1.0)
                {
                    AboutUs.this.finish();
                }
                break;
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets the later ACTION_UP reach this
        // method.
        return true;
    }
}
