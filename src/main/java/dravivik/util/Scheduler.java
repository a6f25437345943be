/*
 * Keeps a list of tasks ordered by due time and runs each one on its own new thread once it is
 * due, driven by one scheduler thread that start() creates and stop() ends. The addSchedule
 * overloads insert into the shared list under its monitor and notify the waiting scheduler thread
 * so it recomputes its wait. A PeriodicTask runs at once on the caller's thread and then re-adds
 * itself with its interval after each run.
 */
package dravivik.util;

import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * スレッド用スケジュールクラス
 */
public class Scheduler implements Runnable {
    /**
     * Sorted by due time, earliest first; every read and write happens while holding this list's
     * monitor, which is also the object the scheduler thread waits on.
     */
    private LinkedList<Schedule> scheduleList = new LinkedList<Schedule>();
    private Thread schedulerThread = null;
    /**
     * Set true by run() on the scheduler thread and false by stop() or an interrupt; the loops in
     * run() and removeFirstSchedule() exit when it turns false.
     */
    private boolean active = false;

    public void addSchedule(Date timing, Task task) {
        this.addSchedule(new Schedule(timing, task));
    }

    public void addSchedule(long delaySec, Task task) {
        this.addSchedule(new Schedule(delaySec, task));
    }

    /**
     * Runs the task immediately on the calling thread; the scheduler is only reached when the
     * task's run() re-adds itself through getScheduler().
     */
    public void addSchedule(PeriodicTask task) {
        task.run();
    }

    private void addSchedule(Schedule newSchedule) {
        synchronized (scheduleList) {
            // 実行時刻の早い順になるようにスケジュールリストに挿入する
            ListIterator<Schedule> iterator = scheduleList.listIterator();
            // Because isEarlierThan is strict, a new entry goes after existing entries with the
            // same time, so equal times run in insertion order; e.g. times 10, 20, 20, 30 with a
            // new 20 put it just before 30.
            while (iterator.hasNext() && newSchedule != null) {
                if (newSchedule.isEarlierThan(iterator.next())) {
                    // 挿入するスケジュールより後に実行するスケジュールがある
                    // 場合はこの直前に挿入してループを抜ける
                    iterator.previous();
                    iterator.add(newSchedule);
                    newSchedule = null;
                }
            }
            if (newSchedule != null) {
                // リスト内のどのスケジュールよりも時刻が遅い場合は
                // list末尾に追加する
                scheduleList.add(newSchedule);
            }
            scheduleList.notifyAll();
        }
    }

    private Schedule removeFirstSchedule() throws InterruptedException {
        // Waits while the list is empty and the scheduler is active, then until the first schedule
        // is due; a schedule added meanwhile wakes the wait, so an earlier one is taken first. An
        // interrupt from stop() leaves the wait by InterruptedException, which ends run().
        synchronized (scheduleList) {
            // リストが空の間はスケジュールの追加を待つ
            while (scheduleList.isEmpty() && active) {
                scheduleList.wait();
            }
            while (active && scheduleList.getFirst().getTimeToSchedule() > 0) {
                scheduleList.wait(scheduleList.getFirst().getTimeToSchedule());
            }
            return scheduleList.removeFirst();
        }
    }

    public void start() {
        if (schedulerThread != null) {
            throw new IllegalStateException();
        }
        // The scheduler thread runs this object's run(); start() can only be called again after
        // stop() has cleared this field.
        schedulerThread = new Thread(this);
        schedulerThread.start();
    }

    public void stop() {
        if (schedulerThread != null) {
            active = false;
            schedulerThread.interrupt();
            schedulerThread = null;
        }
    }

    @Override
    public void run() {
        active = true;
        try {
            while (active) {
                // 常に先頭のリストを取り出す
                Schedule nextSchedule = removeFirstSchedule();
                if (nextSchedule != null) {
                    // 指定時刻までのmsecだけスリープ
                    Thread.sleep(nextSchedule.getTimeToSchedule());
                    // 時間がきたらスケジュールを実行
                    new Thread(nextSchedule.getTask()).start();
                }
            }
        } catch (InterruptedException e) {
            active = false;
        }
    }

    private static class Schedule {
        private Date scheduledTiming;
        private Task scheduledTask;

        public Schedule(Date scheduledTiming, Task scheduledTask) {
            this.scheduledTiming = scheduledTiming;
            this.scheduledTask = scheduledTask;
        }

        /**
         * 実行時刻を指定秒後にするコンストラクタ
         *
         * @param delaySec  delay時間（秒）
         * @param task 実行する処理のタスク
         */
        public Schedule(long delaySec, Task task) {
            // Seconds become milliseconds from the current time; e.g. a delay of 5 gives now +
            // 5000 ms.
            Date date = new Date();
            scheduledTiming = new Date(date.getTime() + delaySec * 1000);
            scheduledTask = task;
        }

        public boolean isEarlierThan(Schedule schedule) {
            return this.scheduledTiming.getTime() < schedule.scheduledTiming.getTime();
        }

        public long getTimeToSchedule() {
            long remain = 0;
            Date date = new Date();
            remain = scheduledTiming.getTime() - date.getTime();
            return remain >= 0 ? remain : 0;
        }

        public Task getTask() {
            return scheduledTask;
        }
    }

    public static abstract class Task implements Runnable {
        @Override
        public void run() {
            invoke();
        }

        protected abstract void invoke();
    }

    public static abstract class PeriodicTask extends Task {
        @Override
        public void run() {
            invoke();
            // The interval is measured from the end of invoke(), so start times drift by each
            // run's duration; getScheduler() must return a scheduler for the task to keep
            // recurring.
            getScheduler().addSchedule(getIntervalSeconds(), this);
        }

        protected abstract long getIntervalSeconds();

        protected abstract Scheduler getScheduler();
    }
}
