/*
 * Shows a clock on screen that counts up from zero once per second. A java.util.Timer fires every
 * second on a background thread and posts the formatting work to the UI thread, which reads and
 * advances the shared seconds counter. onDestroy cancels the timer.
 */
package org.linphone.piper;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.R;

public class TestActivity extends AppCompatActivity {
    TextView mCallTimer2;
    boolean timer_running = false;
    Timer calltimer;
    /**
     * This is a one-element final array so that the anonymous Runnable can increment it. It is
     * touched only on the UI thread.
     */
    final long[] count = {0};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        mCallTimer2 = findViewById(R.id.tv);

        mCallTimer2.setText("00:00");
        if(!timer_running){
            timer_running = true;
            mCallTimer2.setText("00:00");
            calltimer = new Timer();
            // With zero delay and a 1000 ms period, the first tick shows 00:00 and then advances
            // the counter.
            calltimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Splits the seconds into hours, minutes and seconds. For example,
                            // 3725 gives 1 hour with 125 left, which is 2 minutes and 5 seconds,
                            // shown as 01:02:05. With zero hours the hours are dropped, so 125
                            // shows as 02:05.
                            int count1  = (int) count[0]/3600;
                            int count2 = (int) count[0]-count1*3600;
                            int count3 = count2/60;
                            int count4 = count2-count3*60;

                            String hours = "";
                            String minutes = "";
                            String seconds = "";

                            hours+=count1;
                            minutes+=count3;
                            seconds+=count4;
                            if(seconds.length() == 1)
                                seconds = "0"+seconds;
                            if(minutes.length() == 1)
                                minutes = "0"+minutes;
                            if(hours.length() == 1)
                                hours = "0"+hours;
                            String[] array = {hours,minutes,seconds};
                            if(array[0].equals("00"))
                                mCallTimer2.setText(array[1] + ":" + array[2]);
                            else
                                mCallTimer2.setText(array[0] + ":" + array[1] + ":" + array[2]);
                            count[0]++;
                        }
                    });
                }
            },0,1000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCallTimer2.setText("00:00");
        calltimer.cancel();
        timer_running = false;
    }
}
