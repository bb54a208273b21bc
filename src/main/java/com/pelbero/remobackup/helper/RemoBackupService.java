/*
 * Runs a 500 ms poll that records whether the app is in the background as 1 or 0 in the
 * "APP_IN_BACKGROUND_FIRST" preference. When the value drops from 1 to 0, meaning the app came
 * back to the foreground, and "EnablePasscode" is on, it opens the AppPassword screen in a new
 * task. START_STICKY asks the system to recreate the service after it is killed, and onCreate then
 * starts a fresh poll.
 */
package com.pelbero.remobackup.helper;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelbero.remobackup.uiClass.AppPassword;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 *  Service class which listen on the application is in background
 *
 */
public class RemoBackupService extends Service {
    private Context context;
    private AppPreference preference;
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();

        preference = new AppPreference(getApplicationContext());

        // Initially mark the app as not in background
        preference.insertLongPreference("APP_IN_BACKGROUND_FIRST", 0L);

        timer = new Timer();

        //Run the timer task on 500 milliseconds interval
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    /*---------- Check the current app status and ask for the passcode when it returns to foreground -----------*/
                        if ((isRunningBackground() ? 1L : 0L) != preference.getLongPreferenceValue("APP_IN_BACKGROUND_FIRST")) {
                            preference.insertLongPreference("APP_IN_BACKGROUND_FIRST", (isRunningBackground() ? 1L : 0L));
                            // Reading back 0 right after the write means the stored state just
                            // went from 1 to 0. For example, after 1 a foreground poll writes 0
                            // and, with the passcode enabled, starts AppPassword.
                            if (preference.getLongPreferenceValue("APP_IN_BACKGROUND_FIRST") == 0 && preference.getBooleanPreferenceValue("EnablePasscode")) {
                                Intent intent = new Intent(getBaseContext(), AppPassword.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }
                    }catch (Exception e){
                    Log.d("TAG", "run: 12");
                }


            }
        }, 0, 500);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The poll ends with the service; a recreated service starts its own in onCreate.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * @return is app in background status
     */
    private boolean isRunningBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInBackground = false;
       try {
           // While IN_APPLICATION is set, no process list is read and the app counts as
           // foreground.
           if (!AppConstant.IN_APPLICATION) {
               List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
               boolean notInForeground = true;
               // The app counts as foreground when any process at IMPORTANCE_FOREGROUND lists this
               // package; otherwise it counts as background.
               for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                   if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                       for (String activeProcess : processInfo.pkgList) {
                           if (activeProcess.equals(getPackageName())) {
                               notInForeground = false;
                           }
                       }
                   }
               }
               isInBackground = notInForeground;
           }
       }catch (Exception e){
           // Any exception, such as a null process list, leaves the result false, so the app is
           // treated as foreground.
           e.printStackTrace();
       }
        return isInBackground;
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }
}
