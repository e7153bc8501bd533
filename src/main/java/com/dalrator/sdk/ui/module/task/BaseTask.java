/*
 * Runs requests as AsyncTasks whose subclasses supply doInBackground, and serialises tagged tasks
 * through one static queue. executeFirst and executeLast put a task into taskPool and call
 * executeNext. executeNext starts untagged tasks at the front of the pool at once, but runs only
 * one tagged task at a time, guarded by the static hasTaskRun flag. When a tagged task finishes,
 * onPostExecute removes it from the pool, starts the next one, and then passes the result to the
 * ResponseListener.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 该类不支持多线程排序
 */
public class BaseTask extends AsyncTask<String, Integer, AyResponse> {
    private static final String TAG = BaseTask.class.getSimpleName();
    
    /**
     * Unique queue tag built by setTag as prefix, "-" and counter; null means the task never holds
     * the queue or sets hasTaskRun.
     */
    private String tag;
    private CustomProgressDialog dialog;
    boolean hideDialog = false;
    
    /**
     * True from onPreExecute until onPostExecute; the delete methods use it to tell whether a
     * removed task was holding the queue.
     */
    boolean isRequesting = false;
    
    /**
     * Shared pending list; a running tagged task stays at index 0 until its own onPostExecute
     * removes it.
     */
    protected static List<BaseTask> taskPool = new ArrayList<BaseTask>();
    /**
     * Appended to every tag so tags stay distinct, e.g. setTag("pay") with childTag 3 gives
     * "pay-3" and childTag becomes 4.
     */
    static int childTag = 0;
    static String spit = "-";
    
    
    /**
     * True while a tagged task runs, which makes executeNext return without starting anything.
     */
    static boolean hasTaskRun = false;
    
    /**
     * Only the head's value is read, by executeFirst, to place a new first-priority task before or
     * after it.
     */
    int priority = priorityFirst;
    static final int priorityFirst = 1;
    static final int priorityLast = 2;
    
    public Context context;
    
    public BaseTask(Context context) {
        this.context = context;
    }
    
    public interface ResponseListener {
        void onSuccess(String result);
        
        void onFailed(String result);
    }

    private ResponseListener responseListener;
    
    /**
     * Must be set before execution, since onPreExecute reads it to skip the progress dialog.
     */
    public void hideDialog(boolean hide){
        hideDialog = hide;
    }
    
    public void setResponseListener(ResponseListener listener) {
        responseListener = listener;
    }

    /**
     * Executes and removes untagged tasks from the front, then executes the tagged head but leaves
     * it in the pool. AsyncTask.execute runs onPreExecute synchronously, so hasTaskRun is already
     * true when this returns and later calls wait for the head to finish.
     */
    private void executeNext() {
        if (hasTaskRun){
            AyLog.d(TAG, "hasTaskRun => "+hasTaskRun);
            return;
        }
        
        while (taskPool.size() > 0 && taskPool.get(0).tag == null)
            taskPool.remove(0).execute();
        if (taskPool.size() > 0)
            taskPool.get(0).execute();
    }
    
    /**
     * onPostExecute normally clears hasTaskRun, so it is reset here when a removed task was
     * mid-request; otherwise the queue could not advance again.
     */
    public static void deleteAllTask(){
        
        Iterator<BaseTask> it = taskPool.iterator();
        while(it.hasNext()){
            BaseTask running = it.next();
            it.remove();
            if (running.isRequesting){
                hasTaskRun = false;
            }
            MousekeTools.stopAsyncTask(running);
        }
        
    }

    /**
     * Removes only the first entry whose full tag equals this task's; the counter suffix makes
     * that entry this task.
     */
    private void deleteTaskByTag() {
        Iterator<BaseTask> it = taskPool.iterator();
        while (it.hasNext()) {
            BaseTask next = it.next();
            if (next.tag == null){
                continue;
            }
            
            if (next.tag.equals(tag)){
                it.remove();
                break;
            }
        }
    }
    
    /**
     * Removes every task whose tag prefix equals the argument: "pay-3" splits into ["pay","3"] and
     * matches "pay". A prefix containing "-" splits into more than two parts and never matches.
     * The new head is started afterwards in case a removed task held the queue.
     */
    public static void deleteTaskByTag(String tag) {
        if(tag==null){
            return;
        }
        
        Iterator<BaseTask> it = taskPool.iterator();
        while (it.hasNext()) {
            BaseTask next = it.next();
            if (next.tag == null)
                continue;
            String[] split = next.tag.split(BaseTask.spit);
            if (split.length == 2 && split[0].equals(tag)){
                it.remove();
                if (next.isRequesting){
                    hasTaskRun = false;
                }
                MousekeTools.stopAsyncTask(next);
            }
        }
        if (taskPool.size() > 0)
            taskPool.get(0).executeNext();
    }
    
    /**
     * Base version yields null, and a null result gets no listener callback in onPostExecute.
     */
    protected AyResponse doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        // Queue state is released and the next task started before the listener runs.
        isRequesting = false;
        if (tag!=null){
            hasTaskRun = false;
        }
        
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        if (tag != null) {
            // 删除自己
            deleteTaskByTag();
            executeNext();
        }

        if(result == null){
            AyLog.d("调试", "BaseTask result == null");
        }else{
            AyLog.d("调试", "result == "+result.getContent());
            super.onPostExecute(result);
            if (result.getResultCode() == 0) {
                if (responseListener != null)
                    responseListener.onSuccess(result.getContent());
            } else {
                // onFailed and the error dialog both depend on a listener being set; with none, a
                // failure produces no callback or dialog.
                if (responseListener != null) {
                    String resultContent = result.getContent();
                    responseListener.onFailed(resultContent);
                    showErrDialog(resultContent);
                }
            }
        }
        
    }
    
    /**
     * Expects JSON content with an integer "err"; content that is not JSON throws and is only
     * printed. A dialog appears only for codes that getMsgWithErrCode maps.
     */
    private void showErrDialog(String errCode) {
        try {
            JSONObject errCodeJson = new JSONObject(errCode);
            if (errCodeJson.has("err")) {
                String errInfo = getMsgWithErrCode(errCodeJson.getInt("err"));
                if(errInfo!=null && !errInfo.equals(""))
                    AyDialog.showSimpleMsgOnlyOk(context
                        , errInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only 5401 has a message; any other code returns null, which means no dialog.
     */
    private String getMsgWithErrCode(int i) {
        String msg = null;
        switch (i) {
            case 5401:
                msg = "交易已经完成";
                break;
            default:
                break;
        }
        return msg;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isRequesting = true;
        if (tag!=null){
            hasTaskRun = true;
        }
        
        // The dialog also needs hasShowBanner to return true, and any exception here is swallowed
        // so a dialog failure does not stop the request.
        if(!hideDialog){
            try {
                if(SpotliveTabBarRootActivity.hasShowBanner(context)){
                    dialog = new CustomProgressDialog(context,0);
                    dialog.show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only dismisses the dialog; hasTaskRun and the pool are left as they are.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void setTag(String tag) {
        // A null tag keeps whatever tag the task already had.
        if (tag == null)
            return;

        this.tag = tag + spit + childTag;
        childTag++;
    }

    /**
     * Inserts at 0, or at 1 when the head has first priority, so the possibly running head keeps
     * its place. E.g. pool [A(first), B(last)] becomes [A, new, B].
     */
    public void executeFirst() {
        int index = 0;
        if (taskPool.size()==0){
            index = 0;
        }else{
            if (taskPool.get(0).priority == priorityFirst){
                index = 1;
            }else{
                index = 0;
            }
        }
        
        priority = priorityFirst;
        
        taskPool.add(index, this);
        executeNext();
    }
    
    public void executeFirst(String tag) {
        setTag(tag);
        executeFirst();
    }

    public void executeLast() {
        int index3 = taskPool.size();
        int index;
        if (index3 == 0){
            index = 0;
        } else{
            index = index3;
        }
        
        priority = priorityLast;
        
        taskPool.add(index, this);
        executeNext();
    }
    
    public void executeLast(String tag) {
        setTag(tag);
        executeLast();
    }
    
    public boolean taskIsRequesting(){
        return isRequesting;
    }
}
