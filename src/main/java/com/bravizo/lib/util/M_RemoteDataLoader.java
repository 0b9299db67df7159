/*
 * Loads short text from URLs into TextViews, with an in-memory cache keyed by URL and one
 * registered task per view. with().load().into() builds a LoadTask and starts it. start cancels
 * the view's previous task, then either serves cached text at once or sends an asynchronous
 * request, and registers the task until it finishes. The shared m_instance made by init() holds
 * the HTTP client, the cache and the task table, so init must run before the first into().
 * pauseRequests and resumeRequests toggle a static flag that defers new requests and restarts
 * deferred tasks.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.util.ok.M_OkHttpUtils;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.Hashtable;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Request;

/*
 * 初始化: M_RemoteDataLoader.init();
 * 使用: M_RemoteDataLoader.with(textview.getContext()).load(url).into(textview);
 */
public class M_RemoteDataLoader{

    private static boolean isInitializing = false;

    public static M_RemoteDataLoader m_instance;
    private M_OkHttpUtils m_http;
    private static boolean isPause = false;

    /**
     * Maps each URL to its trimmed response text for the life of m_instance.
     */
    private Hashtable<String,String> cache = new Hashtable<String,String>();

    /**
     * One task per TextView, so loading into a reused view replaces the older task. A task
     * leaves when it finishes, so views of a closed screen are not kept.
     */
    private Hashtable<TextView,LoadTask> loadrecode = new Hashtable<TextView, LoadTask>();

    public static void init(){
        isInitializing = true;
        m_instance = new M_RemoteDataLoader();
        m_instance.m_http = M_OkHttpUtils.m_getNewInstance();
        isInitializing = false;
    }

    public static LoadTaskBuilder with(final Context ctx){
        return new LoadTaskBuilder(ctx);
    }

    public static class LoadTaskBuilder{

        public Context m_ctx;
        public String m_url;
        public TextView m_view;

        public LoadTaskBuilder(final Context ctx){
            m_ctx = ctx;
        }

        public LoadTaskBuilder load(final String url){
            m_url = url;
            return this;
        }

        public LoadTask into(TextView view){
            m_view = view;
            LoadTask loadTask = new LoadTask(m_ctx,m_url,m_view);
            loadTask.start();
            return loadTask;
        }

    }

    public static class LoadTask{

        public Context m_ctx;
        public String m_url;
        public TextView m_view;
        /**
         * Becomes true once text is set, the request fails or stop is called, and the pause and
         * resume loops use it to decide what to drop.
         */
        public boolean m_finished;
        public Request request;
        public boolean isLoading = false;
        public Call call;

        public LoadTask(final Context ctx,final String url,final TextView view){
            m_ctx = ctx;
            m_url = url;
            m_view = view;
        }

        public void start(){


            //无论是否使用流水栈都要取消一下tag相同的前一个请求！
            if(m_instance.loadrecode.containsKey(m_view)){
                LoadTask task = m_instance.loadrecode.get(m_view);
                if(task != null){
                    task.stop();
                }
            }
            m_finished = false;

            // While paused nothing is requested: the task is only registered below and waits for
            // resumeRequests to start it.
            if(!isPause){
                // A null URL skips the lookup, since Hashtable rejects null keys.
                String content = m_url != null ? m_instance.cache.get(m_url) : null;
                if(content!=null){
                    if(m_view != null && content != null){
                        // Text is only set on a visible view; a hidden view still counts as
                        // finished and receives nothing.
                        if(m_view.getVisibility() == View.VISIBLE){
                            m_view.setText(content);
                        }
                    }
                    m_finished = true;
                }else{
                    request = m_instance.m_http.m_getAsynRequest(m_url);
                    call = m_instance.m_http.m_startGetAsynRequest(request, new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            String content = result.trim();
                            // Caching happens before the visibility check, so a later load of the
                            // same URL is served from memory even when nothing was shown.
                            m_instance.cache.put(m_url,content);
                            if(m_view != null && content != null){
                                if(m_view.getVisibility() == View.VISIBLE){
                                    m_view.setText(content);
                                }
                            }
                            m_finished = true;
                            // The table entry is removed only when it still maps to this task, so
                            // a newer task for the same view stays registered.
                            if(m_instance.loadrecode.get(m_view) == LoadTask.this) m_instance.loadrecode.remove(m_view);
                        }
                        @Override
                        public void onFailure(Exception e, Request request) {
                            m_finished = true;
                            if(m_instance.loadrecode.get(m_view) == LoadTask.this) m_instance.loadrecode.remove(m_view);
                        }
                    });
                }
            }
            // Only unfinished tasks stay registered. A cache hit never enters the table, while a
            // pending or deferred task does and replaces any older one for the view.
            if(!m_finished){
                m_instance.loadrecode.put(m_view,this);
            }
        }

        public void stop(){
            // Marking the task finished first means pauseRequests and resumeRequests treat a
            // stopped task as done.
            m_finished = true;
            if(call!=null){
                call.cancel();
            }
        }

    }

    public static void pauseRequests(){
        isPause = true;
        // Pause and resume both create the instance if needed, so they work before init.
        if(m_instance == null){
            init();
        }
        Iterator iterator = m_instance.loadrecode.keySet().iterator();
        while(iterator.hasNext()){
            Object key = iterator.next();
            LoadTask task = m_instance.loadrecode.get(key);
            // Unfinished tasks have their calls cancelled and stay in the table, now marked
            // finished; tasks that had already finished are dropped.
            if(!task.m_finished){
                task.stop();
            }else{
                iterator.remove();
            }
        }
    }

    public static void resumeRequests(){
        isPause = false;
        if(m_instance == null){
            init();
        }
        Iterator iterator = m_instance.loadrecode.keySet().iterator();
        while(iterator.hasNext()){
            Object key = iterator.next();
            LoadTask task = m_instance.loadrecode.get(key);
            if(!task.m_finished){
                // start() finds this same task under its key and stops it first, then puts it back
                // under that key unless the cache serves it. The value is replaced and no key is
                // added, so the iteration carries on; a task served from the cache has finished and
                // is dropped below.
                task.start();
            }
            if(task.m_finished){
                iterator.remove();
            }
        }
    }

    public static void clear(TextView view){
        if(m_instance == null){
            init();
        }
        LoadTask task = m_instance.loadrecode.get(view);
        if(task!=null){
            // The text is cleared before stopping, and the stopped task is dropped.
            view.setText("");
            task.stop();
            m_instance.loadrecode.remove(view);
        }
    }

}
