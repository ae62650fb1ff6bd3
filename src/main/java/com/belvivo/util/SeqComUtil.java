/*
 * Runs ComRequest commands in order on a background AsyncTask, using one shared instance.
 * addCommand and addIndexCommand put requests into a synchronized list, and they start a new
 * CommandTask on the thread pool executor when no task is recorded or the list was empty before
 * the add. The worker takes the head request, calls run, passes a ComResult to onSuccess and then
 * removes the request. onPostExecute and both onCancelled overrides clear mCommandTask, so a later
 * add starts a fresh task.
 */
package com.belvivo.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SeqComUtil {

    /**
     * Created lazily by getInstance, which takes no lock.
     */
    private static SeqComUtil mInstance = null;

    private List<ComRequest> mCommandList = null;
    private CommandTask mCommandTask = null;

    public enum ResultState{
        SUCCESS,
        FAIL
    }

    public static SeqComUtil getInstance(){
        if(mInstance==null)
            mInstance = new SeqComUtil();

        return mInstance;
    }

    private SeqComUtil(){
        // The synchronized list makes single add, get and remove calls atomic across the caller
        // threads and the worker thread.
        mCommandList = Collections.synchronizedList(new ArrayList<ComRequest>());
    }

    public int getCommandCount(){return mCommandList.size();}

    /**
     * Returns the queue size after the add, or -1 if an exception is caught. For example, if the
     * list was empty (beforeSize 0), a new task is started even when an old task is still
     * recorded.
     */
    public int addCommand(ComRequest command){
        try{
            int beforeSize = mCommandList.size();
            mCommandList.add(command);
            int resultSize = mCommandList.size();

            if(mCommandTask == null || beforeSize == 0) {
                mCommandTask = new CommandTask();
                mCommandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
            return resultSize;
        }catch (Exception ex){ex.printStackTrace();}
        return -1;
    }

    public boolean addIndexCommand(int index, ComRequest command){
        try{
            int beforeSize = mCommandList.size();
            try {
                // An out-of-range index, such as 7 on a 3-item list, throws, and the request is
                // appended at the end instead.
                mCommandList.add(index, command);
            }catch (Exception ex){
                mCommandList.add(command);
            }
            if(mCommandTask == null || beforeSize == 0) {
                mCommandTask = new CommandTask();
                mCommandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
            // Returns true whether the request went in at the index or was appended.
            return true;
        }catch (Exception ex){}
        return false;
    }

    // Runs queued commands in order; a command that keeps throwing is retried
    // up to 5 times before it is reported as failed and dropped.
    private synchronized void TaskRunCommand(){
        // A command that throws on every run takes tryCount from 5 down to 0 after five attempts.
        // It then gets a FAIL result and is removed. The counter goes back to 5 for the next
        // command.
        int tryCount = 5;
        while(mCommandList.size() > 0){
            // The head stays in the list while it runs, so a concurrent add sees a non-zero
            // beforeSize.
            ComRequest readyCommand = mCommandList.get(0);
            try {
                // onSuccess is inside the same try, so an exception thrown by the callback also
                // counts as a failed attempt.
                Object obj = readyCommand.run();
                // A null return from run is reported as FAIL, and a non-null return as SUCCESS
                // with that object.
                readyCommand.onSuccess(new ComResult(obj != null ? ResultState.SUCCESS : ResultState.FAIL, obj));
                try{Thread.sleep(50);}catch (Exception ex){}
                mCommandList.remove(readyCommand);
                tryCount = 5;
            }catch (Exception ex){
                tryCount--;
                ex.printStackTrace();
            }
            if(tryCount < 1){
                if(readyCommand != null){
                    readyCommand.onSuccess(new ComResult(ResultState.FAIL, null));
                    try{Thread.sleep(50);}catch (Exception ex){}
                    mCommandList.remove(readyCommand);
                }
                tryCount = 5;
            }
        }
    }

    private class CommandTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            TaskRunCommand();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mCommandTask = null;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            // On cancellation each request still queued gets a FAIL result with a null payload
            // before the list is cleared.
            while(mCommandList.size() > 0){
                ComRequest readyCommand = mCommandList.get(0);
                readyCommand.onSuccess(new ComResult(ResultState.FAIL, null));
                mCommandList.remove(readyCommand);
            }
            mCommandList.clear();
            mCommandTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            while(mCommandList.size() > 0){
                ComRequest readyCommand = mCommandList.get(0);
                readyCommand.onSuccess(new ComResult(ResultState.FAIL, null));
                mCommandList.remove(readyCommand);
            }
            mCommandList.clear();
            mCommandTask = null;
        }
    }

    public interface ComRequest{
        Object run();
        void onSuccess(ComResult result);
    }

    /**
     * Carries the outcome state and, on success, the object that run returned.
     */
    public static class ComResult{
        private ResultState resultState;
        private Object result;

        public ComResult(ResultState resultState, Object result){
            this.resultState = resultState;
            this.result = result;
        }

        public ResultState getResultState() {
            return resultState;
        }

        public Object getResult() {
            return result;
        }
    }
}
