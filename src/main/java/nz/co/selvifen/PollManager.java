package nz.co.selvifen;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Calendar;

import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.task.TaskCallback;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.AppWatcher;
import nz.co.selvifen.util.Utilities;
import nz.co.brivator.R;

/**
 * Polling is done within this class.
 */
public class PollManager {

    private static PollManager pollManager = null;

    /**
     * The first context passed is kept; later calls ignore their context.
     */
    private static boolean instantiated = false;

    Context appContext;

    Handler dealHandler = new Handler();

    private int INTERVAL;

    private final long maxDealyTime = 2000;

    private final long firstTimeDelay = 7000l;

    private final long intervalAfterNotification = 1000 * 60 * 60 * 2; // 2 hours

    private final long intervalBgPolling = 1000 * 60 * 30; // 30 min

    /**
     * 2 and 10 days, computed in int: 10 days is 864,000,000 ms, within int range, but 25 days or
     * more would overflow before widening to long.
     */
    private final long lastActiveMinValue = 1000 * 60 * 60 * 24 * 2;

    private final long lastACtiveMaxValue = 1000 * 60 * 60 * 24 * 10;

    private boolean serviceRunning = false;

    private boolean isFirstRun = true;

    TaskCallback callback;

    private boolean allowPolling = true;

    private boolean isPollAgain = false;

    private long timeLastPoll = 0;

    private long timeLastNotification = 0;

    private final long locationChangeTrigger = 20000;

    private final long nightTimeCutOff = 22;

    /**
     * Runs only while allowPolling is set. serviceRunning stays true until executorCallback clears
     * it, which keeps start and startWithLocationChange from scheduling meanwhile.
     */
    Runnable mHandlerTask = new Runnable() {

        @Override
        public void run() {
            if (allowPolling) {
                serviceRunning = true;
                Extractor ext = new Extractor(appContext, executorCallback);
                ext.execute();
                Log.i("PollManager", "PollManager Polling server");
            }
        }
    };

    private PollManager(Context context) {
        INTERVAL = context.getResources().getBoolean(R.bool.dev) ? APP_CONSTANTS.POLL_TIME_DEV
                : APP_CONSTANTS.POLL_TIME;
        appContext = context;
    }

    /**
     * @param context
     * @return Returns a singleton instance of PollManager
     */
    public static synchronized PollManager GetInstance(Context context) {

        if (!instantiated) {
            pollManager = new PollManager(context);
            instantiated = true;
        }
        return pollManager;
    }

    /**
     * This method will allow passing in any callback as it will be executed by the polling
     * service.
     * 
     * @param callback
     */
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // only polls from here while the app is in the foreground
        boolean inBckGrnd = AppWatcher.GetInstance().isInBackGround();

        if (!serviceRunning && !inBckGrnd) {
            checkPollTimeAndStartForeground();
        }
    }

    /**
     * Starts background polling, taking the distance moved into account.
     * 
     * @param distanceMoved
     */
    public void startWithLocationChange(float distanceMoved) {
        // if we're in the background this will start background poll.
        boolean inBckGrnd = AppWatcher.GetInstance().isInBackGround();

        if (!serviceRunning && inBckGrnd) {
            checkPollTimeAndStartBackground(distanceMoved);
        }
    }

    private void startPollingWithDelay(long delay) {
        allowPolling = true;
        delay = delayPoll(delay);
        dealHandler.postDelayed(mHandlerTask, delay);
    }

    /**
     * Unlike stop(), also clears allowPolling, so the task does nothing if it runs before the next
     * startPollingWithDelay.
     */
    public void endPolling() {
        allowPolling = false;
        dealHandler.removeCallbacks(mHandlerTask);
    }

    public void stop() {
        dealHandler.removeCallbacks(mHandlerTask);

    }

    public int getPollInterval() {
        return INTERVAL;
    }

    /**
     * This will poll if the timer permits. If polling is prompted about half way through and the
     * timer allows this will wait for the rest of the time before polling.
     */
    public void checkPollTimeAndStartForeground() {
        long time_to_poll = 0;

        // Only the first call waits the fixed 7 s. Later calls wait until timeLastPoll + INTERVAL,
        // e.g. 5 min if INTERVAL is 15 min and the last poll was 10 min ago, or 0 once overdue.
        if (isFirstPoll()) {
            time_to_poll = firstTimeDelay;
            startPollingWithDelay(time_to_poll);
        } else {
            time_to_poll = timeUntilPollDue();

            if (isTimeToPollInForeground(time_to_poll)) {
                time_to_poll = 0;
            }
            startPollingWithDelay(time_to_poll);
        }
    }

    public void checkPollTimeAndStartBackground(float distanceMoved) {
        long time_to_poll = 0;

        // Last active over 10 days ago: no poll. 2 to 10 days: marker hours only. Within 2 days:
        // wait for 7am at night; by day, poll at once after moving locationChangeTrigger or more,
        // else wait out getMaxDelayTime.
        if (isLastActiveTimeMoreThan(lastActiveMinValue)) {
            if (!isLastActiveTimeMoreThan(lastACtiveMaxValue)) {
                if (isHourAtMarkers()) {
                    time_to_poll = 0;
                    startPollingWithDelay(time_to_poll);
                }
            } else {
                // don't poll // they haven't used the app dormant users
            }
        } else {
            if (isNightTime()) {
                stop();
                time_to_poll = timeTo7am();
                startPollingWithDelay(time_to_poll);
            } else {
                // resume normal polling rules but with location change
                stop();
                if (distanceMoved >= locationChangeTrigger) {
                    time_to_poll = 0;
                    startPollingWithDelay(time_to_poll);
                } else {

                    long maxDelay = getMaxDelayTime();

                    // Nothing is scheduled when the target falls at 22:00 or later, e.g. at 21:45
                    // with the last poll at 21:40 and no recent notification the target is 22:10.
                    if (isTimeBeforeCutoff(maxDelay)) {
                        // get the difference and run delayed
                        time_to_poll = maxDelay - System.currentTimeMillis();
                        startPollingWithDelay(time_to_poll);
                    }

                }
            }
        }
    }

    /**
     * The later of the two limits, e.g. notification at 10:00 and poll at 11:00 give max(12:00,
     * 11:30) = 12:00.
     */
    private long getMaxDelayTime() {
        return Math.max((timeLastNotification + intervalAfterNotification),
                (timeLastPoll + intervalBgPolling));
    }

    private boolean isFirstPoll() {
        boolean is_first = false;
        if (isFirstRun) {
            isFirstRun = false;
            is_first = true;
        }
        return is_first;
    }

    /**
     * Caps the delay at 2000 ms for one call after isPollAgain is set, then clears the flag.
     */
    private long delayPoll(long delay) {
        if (isPollAgain) {
            isPollAgain = false;
            if (delay > maxDealyTime) {
                delay = maxDealyTime;
            }
        }
        return delay;
    }

    private long timeUntilPollDue() {
        // Time left until the next poll is due; negative once overdue.
        return timeLastPoll + getPollInterval() - System.currentTimeMillis();
    }

    /**
     * This may mean polling immediately if we've passed the interval. Interval based on poll time.
     * 
     * @param time_to_poll
     */
    private boolean isTimeToPollInForeground(long time_to_poll) {
        // if it's passed the interval then return true; // poll now
        return time_to_poll <= 0;
    }

    private boolean isLastActiveTimeMoreThan(long interval_value) {
        return (System.currentTimeMillis() - SelviFenPreferences.getLastActiveDateInMillisec(appContext)) > interval_value;
    }

    private boolean isNightTime() {
        // if the time is bt 11pm t0 7am then return true
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Night is 23:00 to 06:59; hour 22 is neither night nor, in isTimeBeforeCutoff, before the
        // cutoff.
        return (hour < 7 || hour > nightTimeCutOff);
    }

    private boolean isTimeBeforeCutoff(long delay) {
        Calendar cal = Calendar.getInstance();
        // The argument is an absolute time in ms.
        cal.setTimeInMillis(delay);
        return cal.get(Calendar.HOUR_OF_DAY) < nightTimeCutOff;
    }

    /**
     * This finds the next milestone to poll. This is dependant on the time of day and is a daily
     * cycle.
     */
    private long getTimeToNextPoll() {
        // 10, 14, 18
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        long timeInMillis = cal.getTimeInMillis();
        long delay = 0;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);

        // Only the hour is replaced, so minutes and seconds carry over: at 08:25 the target is
        // 10:25, a 2 h delay. Outside 07:00 to 17:59 the delay is 0.
        if (hour >= 7 && hour < 18) {
            // 7 -10
            if (hour >= 7 && hour < 10) {
                // set to 10
                c.set(Calendar.HOUR_OF_DAY, 10);
            }
            // 10 - 14 returns to 14 o'clock
            else if (hour >= 10 && hour <= 14) {
                // set to 14
                c.set(Calendar.HOUR_OF_DAY, 14);
            }
            // 14 - 18 returns to 18 0 clock
            else if (hour >= 14 && hour <= 18) {
                // set to 18
                c.set(Calendar.HOUR_OF_DAY, 18);
            }
            // return diff in time.
            delay = c.getTimeInMillis() - timeInMillis;
        }
        return delay;
    }

    private boolean isHourAtMarkers() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        Calendar ts = Calendar.getInstance();
        ts.setTimeInMillis(timeLastPoll);
        int hourLastPoll = ts.get(Calendar.HOUR_OF_DAY);

        // Compares only the hour of day: a last poll yesterday at 10:05 still blocks a poll today
        // at 10:30.
        return (hour == 10 && hourLastPoll != 10)
                || (hour == 13 && hourLastPoll != 13)
                || (hour == 18 && hourLastPoll != 18);
    }

    /**
     * Returns the delay until the next 7am plus a random extra of up to 30 minutes.
     */
    private long timeTo7am() {
        long timeNow = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeNow);
        // From 07:00 on an hour is added first; from 23:00 that rolls to the next day, e.g. 23:30
        // becomes 00:30, then 07:00. At 03:00 the target is 07:00 the same day. Seconds are kept.
        if ((7 - cal.get(Calendar.HOUR_OF_DAY)) < 1) {
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }

        cal.set(Calendar.HOUR_OF_DAY, 7);
        cal.set(Calendar.MINUTE, 0);
        long time7am = cal.getTimeInMillis();
        time7am = time7am - timeNow + Utilities.randLong(0, 1000 * 60 * 30);

        return time7am;
    }

    TaskCallback executorCallback = new TaskCallback() {

        @Override
        public void taskComplete(boolean success) {
            timeLastPoll = System.currentTimeMillis();
            // if the poll was for notification
            if (DealManager.GetInstance().serverResponseContainedDeals()) {
                timeLastNotification = System.currentTimeMillis();
            }
            // Cleared before start(), or start would refuse to schedule. start only acts in the
            // foreground, so in the background the next poll waits for startWithLocationChange.
            serviceRunning = false;
            if (callback != null) {
                Log.v("PollManager", "poll manager callback called "
                        + callback.getClass());
                callback.taskComplete(success); // Propagate top level callback up
            } else {
                Log.v("PollManager", "callback null");
            }

            start();
        }
    };

}
