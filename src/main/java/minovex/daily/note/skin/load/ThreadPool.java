/*
 * Runs tasks on a fixed executor, with a dedicated looper thread handing the work out. addTask
 * queues a Runnable and sends that thread a message; for each message the thread takes one task
 * (newest first by default) and submits it, then blocks on mPoolSemaphore until a worker slot is
 * free. Each task runs its callback on a worker and then posts a TaskHolder to mHandler, so the
 * completion callback runs on the thread that built the pool. mSemaphore holds back the first
 * addTask until the looper thread's handler exists.
 */
package minovex.daily.note.skin.load;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ThreadPool {

    private int mThreadCount = 1;
    /**
     * Starts with zero permits, so a caller waits until the looper thread releases a permit after
     * creating its handler.
     */
    private volatile Semaphore mSemaphore = new Semaphore(0);
    /**
     * One permit per worker thread, which caps the number of tasks running at once.
     */
    private volatile Semaphore mPoolSemaphore;
    private Handler mPoolThreadHander;
    private Thread mPoolThread;
    private Handler mHandler;
    private ExecutorService mThreadPool;

    /**
     * Pending tasks; they are touched only inside the synchronized addTask and getTask.
     */
    private LinkedList<Runnable> mTasks;

    private Type mType = Type.LIFO;


    public ThreadPool(){
        init(1, Type.LIFO);
    }

    private void init(final int mThreadCount, final Type type) {
        if(mHandler == null){
            // Created on the constructing thread's looper, so completion callbacks run on that
            // thread.
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    TaskHolder taskHolder = (TaskHolder) msg.obj;
                    taskHolder.executeComplete.onComplete(taskHolder.tag);
                }
            };
        }

        mPoolThread = new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                mPoolThreadHander = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // One message dispatches one task: with tasks A, B and C queued under
                        // LIFO, C is submitted first.
                        mThreadPool.execute(getTask());
                        try {
                            // Blocking here holds back the next message until a running task
                            // releases its slot.
                            mPoolSemaphore.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                mSemaphore.release();
                Looper.loop();
            }
        };
        mPoolThread.start();
        // With the default count of 1, tasks run one at a time.
        mThreadPool = Executors.newFixedThreadPool(mThreadCount);
        mPoolSemaphore = new Semaphore(mThreadCount);
        mTasks = new LinkedList<>();
        mType = type == null ? Type.LIFO : type;
    }

    public <T> void addTask(T t, Callback<T> callback, ExecuteComplete<T> complete){
        addTask(new Run(t,complete, callback));
    }

    private synchronized void addTask(Runnable runnable){
        try {
            // wait until the pool thread has created its handler
            if(mPoolThreadHander == null){
                mSemaphore.acquire();
            }
        } catch (InterruptedException e) {
        }
        mTasks.add(runnable);
        // The handler ignores the message code; each message only triggers one dispatch.
        mPoolThreadHander.sendEmptyMessage(0x110);
    }

    private synchronized Runnable getTask(){
        if(mType == Type.FIFO){
            return mTasks.removeFirst();
        }else if(mType == Type.LIFO){
            return mTasks.removeLast();
        }
        return null;
    }

    private class Run<T> implements Runnable{

        public T t;
        private ExecuteComplete<T> executeComplete;
        Callback<T> callback;

        public Run(T t, ExecuteComplete<T> executeComplete, Callback<T> callback) {
            this.t = t;
            this.executeComplete = executeComplete;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                callback.call(t);
            } catch (Throwable e) {
                // A failed task (e.g. a decode out of memory) still posts its result and frees its
                // slot below.
            }

            Message message = Message.obtain();
            TaskHolder<T> taskHolder = new TaskHolder();
            taskHolder.tag = t;
            taskHolder.executeComplete = executeComplete;
            message.obj = taskHolder;
            // The completion is posted even when the callback threw, so the caller always hears
            // back.
            mHandler.sendMessage(message);

            // The slot is released after the result is posted, which lets the looper thread
            // dispatch the next task.
            mPoolSemaphore.release();
        }
    }

    private class TaskHolder<T>{
        T tag;
        ExecuteComplete<T> executeComplete;
    }

    public interface Callback<T> {
        void call(T t);
    }

    public interface ExecuteComplete<T> {
        void onComplete(T t);
    }

    public enum  Type{
        FIFO,LIFO;
    }
}
