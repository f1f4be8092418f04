/*
 * Started service that receives upload tasks through intents, gives each one an integer id, and
 * posts it to a StepHandler running on its own HandlerThread. dispatchNextStep moves a task along
 * its list of steps and requeues it. failTask and cancelTask post error or cancel broadcasts
 * through the same handler and drop the task from runningTasks. Binding is not supported, because
 * onBind returns null.
 */
package com.navercorp.nng.android.sdk.upload;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BroadType;
import unnamed.BroadcastMessage;
import unnamed.StepHandler;
import unnamed.UploadState;
import unnamed.UploadWorker;

import app.feed.upload.FeedUploadTask;
import app.feed.upload.UploadTask;

public class NNGStepwiseTaskService extends Service {
    /**
     * Maps a task's stepIndex to its UploadWorker. Within this class, entries are only looked up
     * and removed.
     */
    public final ConcurrentHashMap runningTasks = new ConcurrentHashMap<Integer, UploadWorker>();
    /**
     * Three worker threads at most. onDestroy calls shutdown, which refuses new work but lets
     * already submitted work finish.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public StepHandler handler;
    private HandlerThread handlerThread;

    @Override
    public final void onCreate() {
        handlerThread = new HandlerThread("messageQueue");
        handlerThread.start();
        // The handler uses the background thread's looper, so messages are handled one at a time
        // and off the main thread.
        this.handler = new StepHandler(this, handlerThread.getLooper());
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        UploadTask currentProgressTask = (UploadTask) intent.getParcelableExtra("PARAM_STEP_DATA");
        if (currentProgressTask != null) {
            // Action 2 cancels the task. Action 1 starts it but rejects ids that are already
            // running. Any other value, including a missing extra (0), just queues it.
            int postingServiceAction = intent.getIntExtra("PARAM_POSTING_SERVICE_ACTION", 0);
            if (postingServiceAction == 2) {
                cancelTask(currentProgressTask);
            } else {
                int stepIndex = currentProgressTask.stepIndex;
                if (postingServiceAction == 1) {
                    if (stepIndex < 0) {
                        // With no id yet, one is derived from the clock. Milliseconds are
                        // multiplied by 10, cut to int, then made non-negative; for example, 1000
                        // ms gives 10000.
                        stepIndex = Math.abs((int) (System.currentTimeMillis() * 10));
                        currentProgressTask.stepIndex = stepIndex;
                    }
                    // A worker is already registered under this id, so the duplicate request is
                    // dropped rather than run twice.
                    if (this.runningTasks.get(Integer.valueOf(stepIndex)) != null) {
                        return START_NOT_STICKY;
                    }
                } else if (stepIndex < 0) {
                    // Non-start actions get an id the same way, but skip the duplicate check.
                    currentProgressTask.stepIndex = Math.abs((int) (System.currentTimeMillis() * 10));
                }
                Message message = new Message();
                message.obj = currentProgressTask;
                this.handler.sendMessage(message);
            }
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        if (handlerThread != null) {
            // Quitting the looper discards messages that are still pending.
            handlerThread.quit();
        }
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    // Moves the task on to its next step and queues it on the handler.
    public final void dispatchNextStep(UploadTask currentProgressTask) {
        // A null task is reported as an error with no message; failTask then skips the map
        // removal.
        if (currentProgressTask == null) {
            failTask(currentProgressTask, null);
            return;
        }
        ArrayList<UploadState> steps = currentProgressTask.steps;
        int i = 0;
        // Empty or null steps finish the task as DONE. A task whose state is still null starts at
        // the first step.
        if (steps == null || steps.size() <= 0 || currentProgressTask.state != null) {
            if (steps == null || steps.size() <= 0) {
                currentProgressTask.state = UploadState.DONE;
            }
            UploadState currentState = currentProgressTask.state;
            ArrayList<UploadState> indexSteps = currentProgressTask.steps;
            if (indexSteps != null) {
                // indexOf gives -1 for a state not in the list, so i + 1 = 0. Example: steps [A,
                // B] with state A gives B next; with state B, 2 is not less than 2, so the state
                // becomes DONE.
                i = indexSteps.indexOf(currentState);
            }
            ArrayList<UploadState> nextSteps = currentProgressTask.steps;
            if (nextSteps != null && i + 1 < nextSteps.size()) {
                currentProgressTask.state = (UploadState) currentProgressTask.steps.get(i + 1);
            } else {
                currentProgressTask.state = UploadState.DONE;
            }
        } else {
            currentProgressTask.state = (UploadState) currentProgressTask.steps.get(0);
        }
        // The task is requeued even when it has reached DONE, so the handler also sees completion.
        if (currentProgressTask.state != null) {
            Message msg = new Message();
            msg.obj = currentProgressTask;
            this.handler.sendMessage(msg);
        }
    }

    public final void failTask(UploadTask task, String errorMsg) {
        BroadcastMessage msg = new BroadcastMessage();
        msg.task = (FeedUploadTask) task;
        msg.type = BroadType.ERROR;
        msg.errorMessage = errorMsg;
        Message message = Message.obtain();
        message.obj = msg;
        this.handler.sendMessage(message);
        // The error broadcast is queued before the id is released from runningTasks.
        if (task != null) {
            this.runningTasks.remove(Integer.valueOf(task.stepIndex));
        }
    }

    public final void cancelTask(UploadTask task) {
        if (task != null) {
            Integer taskId = Integer.valueOf(task.stepIndex);
            UploadWorker threadTask = (UploadWorker) this.runningTasks.get(taskId);
            if (threadTask != null) {
                // The state is set to CANCEL before cancel() is called, so the worker can see why
                // it is stopping.
                threadTask.task.state = UploadState.CANCEL;
                threadTask.cancel();
            } else {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(task.stepIndex);
            }
            // The id is released whether or not a worker existed, and a cancel broadcast follows
            // through the handler.
            this.runningTasks.remove(Integer.valueOf(task.stepIndex));
            BroadcastMessage msg = new BroadcastMessage();
            msg.task = (FeedUploadTask) task;
            msg.type = BroadType.CANCEL;
            Message message = Message.obtain();
            message.obj = msg;
            this.handler.sendMessage(message);
        }
    }
}
