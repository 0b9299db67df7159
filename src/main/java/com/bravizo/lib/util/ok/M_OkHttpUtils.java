/*
 * Sends HTTP requests through one OkHttpClient per instance, with an in-memory per-host cookie
 * store and a main-thread Handler that delivers most callbacks. Synchronous methods block and
 * return a HashMap whose "result", "code" and "content" entries start at "9", "509" and "" and are
 * overwritten with the outcome. Asynchronous methods build a Request, enqueue it through
 * deliveryRequest and post success or failure to the main thread. Many request paths first add
 * clientType, tokenId and clientVersion from M_AppContext to the parameters. Downloads made
 * through download() are kept in handlerList so that cancelAll can stop them. The resumable upload
 * uses HttpURLConnection with a hand-written multipart body instead of OkHttp.
 */
package com.bravizo.lib.util.ok;

import android.os.Handler;
import android.os.Looper;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.util.M_ZLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Callers normally share the instance from m_getInstance; m_getNewInstance gives a separate
 * client, cookie store, Handler and download list, which cancelAll on the shared instance does not
 * reach.
 */
public class M_OkHttpUtils {
    /**
     * Declared volatile so that the double-checked locking in m_getInstance never hands out a
     * reference before the constructor has finished.
     */
    private static volatile M_OkHttpUtils m_instance;
    //创建ok http进行网络通信
    private OkHttpClient m_okHttpClient;
    //创建handle进行消息发送
    private Handler m_delivery;
    //请求过程
    private List<M_OkHttpHandler> handlerList;

    //上传连接超时
    private final static int TIMEOUT = 100000000;

    /**
     * Each instance gets its own client, and so its own cookies. The Handler is bound to the main
     * Looper, so every Runnable posted to m_delivery runs on the UI thread.
     */
    private M_OkHttpUtils() {
        m_okHttpClient = buildOkHttpClient();
        m_delivery = new Handler(Looper.getMainLooper());
        handlerList = new ArrayList<>();
    }

    /**
     * Uses a fresh Dispatcher and a cookie jar keyed only by host name. Any exception while
     * building is wrapped in a RuntimeException, so a failure surfaces from the constructor.
     */
    private static OkHttpClient buildOkHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.dispatcher(new Dispatcher());
            //cookie
            builder.cookieJar(new CookieJar() {
                // A plain HashMap keyed by url.host(), so cookies are shared by all paths and
                // ports of a host. Different host strings, such as a subdomain, get separate
                // lists.
                private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Each response's cookies replace stored cookies of the same name for its host;
                    // the others are kept. loadForRequest returns that list as stored, without
                    // filtering by path or expiry.
                    List<Cookie> merged = new ArrayList<>();
                    List<Cookie> old = cookieStore.get(url.host());
                    if (old != null) {
                        for (Cookie c : old) {
                            // Example: stored [a=1, b=2] and a response setting [b=3] give [a=1,
                            // b=3]. The old b is dropped because a cookie named b is in the new
                            // list.
                            if (m_getCookieByName(c.name(), cookies) == null) {
                                merged.add(c);
                            }
                        }
                    }
                    merged.addAll(cookies);
                    cookieStore.put(url.host(), merged);
                }
                // Linear search that returns the first cookie with that name. A null name never
                // matches.
                private Cookie m_getCookieByName(String name,List<Cookie> cookies){
                    for (Cookie cookie:cookies){
                        if(name!=null&&name.equals(cookie.name())){
                            return  cookie;
                        }
                    }
                    return  null;
                }
                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {

                    List<Cookie> cookies = cookieStore.get(url.host());

                    if (cookies == null) {

                        // A host with nothing stored gets a new empty list on each call, not a
                        // shared one.
                        return new ArrayList<Cookie>();

                    }
                    return cookies;
                }

            });
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The first check skips the lock once the instance exists. The second check, under the class
     * lock, stops two threads that both saw null from building two instances.
     */
    public static M_OkHttpUtils m_getInstance() {
        if (m_instance == null) {
            synchronized (M_OkHttpUtils.class) {
                if (m_instance == null) {
                    m_instance = new M_OkHttpUtils();
                }
            }
        }
        return m_instance;
    }
    /**
     * Not cached: each call makes a new client, cookie store and handlerList.
     */
    public static M_OkHttpUtils m_getNewInstance(){
        return  new M_OkHttpUtils();
    }
    //同步的Get请求
    public HashMap<String,String> m_getSync(String url, M_RequestHeaders m_hs){
        // Result codes: "1" means a response arrived, with its HTTP status in "code", so a 404
        // gives result "1" and code "404". "2" is an IOException, "3" any other Exception and "4"
        // an Error. All three failure cases report code "500". Every Throwable path overwrites the
        // defaults.
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("result","9");
        hashMap.put("code","509");
        hashMap.put("content","");
        Request.Builder request = new Request.Builder()
                .url(url);
        // addHeader appends, so two entries with the same key send both values.
        if (m_hs != null) {
            for (M_RequestHeaders.Param param : m_hs.m_getHeadParameters()) {
                request.addHeader(param.getM_key(), param.getM_value());
            }
        }
        Call call = m_okHttpClient.newCall(request.build());
        try {
            Response response = call.execute();
            int cmd=response.code();
            // string() reads the whole body into memory and closes the response.
            String result = response.body().string();
            hashMap.put("result","1");
            hashMap.put("code",""+cmd);
            hashMap.put("content",result);

        } catch (IOException e) {
            e.printStackTrace();
            hashMap.put("result","2");
            hashMap.put("code",""+500);
            hashMap.put("content","IOException:"+e.toString());
        }catch (Exception e1){
            e1.printStackTrace();
            hashMap.put("result","3");
            hashMap.put("code",""+500);
            hashMap.put("content","IOException:"+e1.toString());
        }catch (Error e2){
            e2.printStackTrace();
            hashMap.put("result","4");
            hashMap.put("code",""+500);
            hashMap.put("content","IOException:"+e2.toString());
        }
        return  hashMap;
    }
    //同步的POST请求
    public HashMap<String,String> m_postSync(String url, M_RequestHeaders m_hs,
                                             M_RequestParams m_ps){
        // Only IOException is caught here. Any other exception thrown while building or running
        // the request, such as a non-String value on the form path, propagates to the caller. m_ps
        // is dereferenced for m_hasFile before any null check, so it must not be null.
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("result","9");
        hashMap.put("code","509");
        hashMap.put("content","");
        try {
            //创建请求
            Request request =  m_ps.m_hasFile?buildMultipartFormRequest2(url,m_hs,m_ps):buildPostRequest(url,m_hs,m_ps);
            // The multipart path uses buildMultipartFormRequest2, whose file parts carry the
            // parameter key as their filename.
            Call call = m_okHttpClient.newCall(request);
            //执行请求
            Response response = call.execute();
            int cmd=response.code();
            String result = response.body().string();
            hashMap.put("result","1");
            hashMap.put("code",""+cmd);
            hashMap.put("content",result);
        }catch (IOException e){
            e.printStackTrace();
            hashMap.put("result","2");
            hashMap.put("code",""+500);
            hashMap.put("content","IOException:"+e.toString());
        }
        return  hashMap;
    }



    //同步下载
    public HashMap<String,Object> m_downloadSync(String url, M_RequestHeaders m_hs,
                                                 M_RequestParams m_ps, final File filedir){
        // The "file" entry holds filedir in every outcome, so callers can read it without checking
        // "result".
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("result","9");
        hashMap.put("code","509");
        hashMap.put("content","");
        hashMap.put("file",filedir);
        try {
            //创建请求
            Request request =  m_ps.m_hasFile?buildMultipartFormRequest(url,m_hs,m_ps):buildPostRequest(url,m_hs,m_ps);
            Call call = m_okHttpClient.newCall(request);
            //执行请求
            Response response = call.execute();
            // The HTTP status is not checked before copying. An error page is written to filedir
            // like any body, and the caller must inspect "code".
            int cmd=response.code();
            // The stream is unzipped only when the response still carries Content-Encoding exactly
            // "gzip". Any other value is copied byte for byte.
            String contentEncoding=response.header("Content-Encoding");

            InputStream is=null;
            byte[] buf= new byte[2048];
            int len=0;
            FileOutputStream fs=null;
            // Errors while copying are rethrown after the streams are closed, so they also reach
            // result 2, like failures of the request itself.
            try {
                if("gzip".equals(contentEncoding)){
                    is = new GZIPInputStream(response.body().byteStream());
                }else{
                    is = response.body().byteStream();
                }

                // filedir is opened for writing, so it must name a file, not a directory. Any
                // existing content is replaced.
                fs =new FileOutputStream(filedir);
                while ((len=is.read(buf))!=-1){
                    fs.write(buf,0,len);
                }
                fs.flush();
            }catch (IOException e){
                throw e;
            }finally {
                // Close failures are ignored so that they cannot hide the copy's own result.
                if(is!=null){
                    try {
                        is.close();
                    }catch (IOException e2){
                    }
                }
                if(fs!=null){
                    try {
                        fs.close();
                    }catch (IOException e2){
                    }
                }
            }
            // Reached only when the copy finished without an IOException. The content is set to a
            // fixed success message.
            hashMap.put("result","1");
            hashMap.put("code",""+cmd);
            hashMap.put("content","下载成功");
            hashMap.put("file",filedir);

        }catch (IOException e){
            e.printStackTrace();
            hashMap.put("result","2");
            hashMap.put("code",""+500);
            hashMap.put("content","IOException:"+e.toString());
            hashMap.put("file",filedir);
        }
        return  hashMap;
    }





    /**
     * 异步的get请求
     *
     * @param url
     * @param callBack
     */
    public Call m_getAsyn(String url, final M_RequestCallBack<String> callBack) {
        // No common parameters or custom headers are added on this path. The URL is used as given.
        Request request = new Request.Builder()
                .url(url)
                .build();
        M_ZLog.log("get url="+url);


        return deliveryRequest(callBack,request);
    }
    /**
     * Builds the Request without sending it, so a caller can keep it and start it later with
     * m_startGetAsynRequest.
     */
    public Request m_getAsynRequest(String url){
        Request request = new Request.Builder()
                .url(url)
                .build();
        return  request;
    }
    public Call m_startGetAsynRequest(Request request,final M_RequestCallBack<String> callBack){

        return  deliveryRequest(callBack,request);

    }

    /**
     * 异步的get请求
     *
     * @param url
     * @param callBack
     */
    public Call m_getAsyn(String url, M_RequestParams params, final M_RequestCallBack<String> callBack) {
        // Keys that are null are skipped, and null values become empty. Values are appended
        // percent-encoded and must be Strings. Example: a="1" and b=null give "a=1&b=".
        StringBuffer requestBody = new StringBuffer();
        // The three common parameters are added through the caller's own params object, not a
        // copy. M_AppContext.getM_user() must not return null, because its token is read directly.
        if(params==null){
            params=new M_RequestParams();
        }
        params.m_addBodyParameter("clientType", "" + M_AppContext.m_getClientType());
        params.m_addBodyParameter("tokenId", M_AppContext.getM_user().getTokenid());
        params.m_addBodyParameter("clientVersion", "" + M_AppContext.VERSIONCODE);
        for (M_RequestParams.Param param : params.m_getBodyParameters()) {
            if (param.getM_key() != null) {

                if (requestBody.length() != 0) {
                    requestBody.append("&");
                }

                if (param.getM_value() != null) {
                    requestBody.append(param.getM_key());
                    requestBody.append("=");
                    requestBody.append(m_encodeQueryValue((String)param.getM_value()));
                }else{
                    requestBody.append(param.getM_key());
                    requestBody.append("=");
                    requestBody.append("");
                }
            }
        }
        M_ZLog.log("get url="+url);



        // The common keys are never null, so the query string always holds at least those three
        // pairs after "?".
        Request request = new Request.Builder()
                .url(url+"?"+requestBody)
                .build();
        return deliveryRequest(callBack,request);
    }

    /**post异步*/
    public Call m_postAsyn(String url, M_RequestParams params, final M_RequestCallBack<String> callBack) {

        // params is read for m_hasFile before the builders can replace null, so it must not be
        // null. Both builders are called without headers.
        Request request = params.m_hasFile?buildMultipartFormRequest(url,params):buildPostRequest(url,params);
        return deliveryRequest(callBack,request);


    }

    public Call m_postXmlAsyn(String url, String xml, final M_RequestCallBack<String> callBack) {

        // The XML string is sent as the whole body, with no common parameters and no custom
        // headers.
        Request request =  buildXmlPostRequest(url,xml);
        return deliveryRequest(callBack,request);


    }

    /**
     * 异步上传文件
     *
     * @param url
     */
    public Call m_uploadAsyn(String url, M_RequestParams params, final M_RequestCallBack<String> m_cb) {
        // A null params becomes an empty set. Unlike the other multipart builders, no common
        // parameters are added here. Values that are neither String nor File are skipped without
        // any part being added.
        final M_RequestParams m_ps = params == null ?
                new M_RequestParams() : params;
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (M_RequestParams.Param param : m_ps.m_getBodyParameters()) {
            if (param.getM_value() instanceof String) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\""
                                + param.getM_key() + "\""),
                        RequestBody.create(null, (String) param.getM_value()));
            }else if (param.getM_value() instanceof File) {
                File file = (File) param.getM_value();
                String fileName = file.getName();
                RequestBody fileBody = RequestBody.create(
                        MediaType.parse(guessMimeType(fileName)), file);
                // addUnsafeNonAscii lets the filename contain non-ASCII characters, which
                // Headers.of would reject with an exception.
                builder.addPart(
                        new Headers.Builder().addUnsafeNonAscii("Content-Disposition",
                                "form-data; name=\"" + param.getM_key()
                                        + "\"; filename=\"" + fileName
                                        + "\"").build(),
                        fileBody);
            }
        }
        // The multipart body is wrapped so that upload progress reaches the listener. Each report
        // is posted to the main thread before m_cb.onLoading is called.
        M_ProgressRequestBody progressRequestBody=new M_ProgressRequestBody(builder.build(), new M_ProgressRequestListener() {
            @Override
            public void onRequestProgress(final long total, final long progress, final boolean done) {
                m_delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_cb != null) {
                            m_cb.onLoading(total, progress, done);
                        }
                    }
                });
            }
        });

        Request request = new Request.Builder()
                .url(url)
                .post(progressRequestBody)
                .build();
        // The final response or failure still goes through deliveryRequest, so m_cb receives both
        // progress and the result.
        return deliveryRequest(m_cb,request);
    }


    /**
     * 从断点位置上传文件，返回已上传的位置，文件不存在返回0，失败返回-1
     *
     * @param tmpDoc
     * @param m_cb
     * @return
     */

    public long m_uploadFile(M_DocUpload tmpDoc, final M_RequestCallBack<String> m_cb) {

        // A new random boundary is made for each upload, so it is unlikely to appear inside the
        // file's bytes.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        HttpURLConnection conn = null;
        BufferedOutputStream out = null;
        InputStream is = null;
        try {
            // A malformed URL is caught below and the method returns -1.
            URL url = new URL(tmpDoc.getM_upload_url());

            final File uploadFile = new File(tmpDoc.getM_file_path());
            // A missing file returns 0 before any connection is opened.
            if (!uploadFile.exists()) {
                return 0;
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false); // 不允许使用缓存
            // Chunked streaming sends data as it is written, so the file is not first buffered in
            // memory to find its length.
            conn.setChunkedStreamingMode(1024 * 10);// 数据量大的时候需设置此项
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "close");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE
                    + ";boundary=" + BOUNDARY); // 设置边界
            // Writes pass through a 20 KB buffer. The flushes in the loop push each chunk on.
            out = new BufferedOutputStream(conn.getOutputStream(), 20
                    * 1024);
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            /** 这里重点注意：name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 * filename是文件的名字，包含后缀名的 比如:abc.png */

            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""
                    + uploadFile.getName() + "\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=UTF-8"
                    + LINE_END);
            sb.append(LINE_END);
            // The part header, including the file name, is encoded with the platform default
            // charset.
            out.write(sb.toString().getBytes());

            is = new FileInputStream(tmpDoc.getM_file_path());

            //跳过已上传的字节
            is.skip(tmpDoc.getM_start_position());

            // Progress counts absolute bytes of the file, not bytes sent in this call. Example:
            // start 4096 and size 10000 give 5120 after the first 1024-byte read, with done false.
            long progress =tmpDoc.getM_start_position();
            byte[] bytes = new byte[1024];
            int len = 0;
            //状态1：上传中
            while (tmpDoc.getM_state() == M_DocUpload.STATE_UPLOADING) {
                // The state is checked again before each read of up to 1 KB. A state change made
                // elsewhere therefore stops the copy after the current chunk, and the partial part
                // is still closed below.
                len = is.read(bytes);
                if (len != -1) {
                    out.write(bytes, 0, len);
                    progress += len;
                    // Called directly on the uploading thread, not posted, so m_cb must not be
                    // null and must be safe to call off the main thread. The done flag becomes
                    // true once progress reaches the recorded file size.
                    m_cb.onLoading(tmpDoc.getM_file_size(), progress, progress >= tmpDoc.getM_file_size());

                    out.flush();
                } else {
                    break;
                }
            }

            // The closing boundary is written even when the loop stopped early, so the server
            // always receives a terminated multipart body.
            sb = new StringBuilder();
            sb.append(LINE_END);
            sb.append(PREFIX).append(BOUNDARY).append(PREFIX)
                    .append(LINE_END);
            out.write(sb.toString().getBytes());
            out.flush();
            //文件已读完，状态2：完成
            if (is.read(bytes) == -1) {
                // The state becomes finished only when one more read finds end of file. An upload
                // stopped by a state change keeps the state it was given.
                tmpDoc.setM_state(M_DocUpload.STATE_UPLOAD_FINISH);
            }

            // The first getResponseCode call completes the request and waits for the status line.
            // A 404 is reported as -1.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return -1;
            }
            // Only a 200 response is read. Its lines are joined without line breaks and passed to
            // onSuccess on the main thread. Any other status returns the progress without calling
            // onSuccess.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer stringBuffer = new StringBuffer();
                String str = "";
                while ((str = bufferedReader.readLine()) != null) {
                    stringBuffer.append(str);
                }
                final String result = stringBuffer.toString();
                m_delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_cb != null) {
                            m_cb.onSuccess(result);
                        }
                    }
                });
                inputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
            out.close();
            is.close();
            // Returns the absolute byte position reached, so a later call can resume from it.
            return progress;

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when an IOException or MalformedURLException was caught above.
        return -1;
    }


    /**
     * The file name is the last "/" segment of the URL. Example: a URL ending in "/files/b.zip"
     * gives "b.zip".
     */
    public M_OkHttpHandler<File> download(String url, String filePath, final M_RequestCallBack callback) {
        return download(url, filePath, getFileName(url), callback);
    }

    /**
     * Defaults to overwrite (append false) and an empty parameter set.
     */
    public M_OkHttpHandler<File> download(String url, String filePath, String filename, final M_RequestCallBack callback) {
        return download(url, filePath, filename, false, new M_RequestParams(), callback);
    }

    public M_OkHttpHandler<File> download(String url, String filePath, String filename,boolean append, final M_RequestCallBack callback) {
        return download(url, filePath, filename,append, new M_RequestParams(), callback);
    }

    public M_OkHttpHandler<File> download(String url, String filePath,String filename, M_RequestParams params,
                                          M_RequestCallBack callback) {
        return download(url, filePath, filename, false, params, callback);
    }

    /**
     * Sends a plain GET with no common parameters and no custom headers.
     */
    public M_OkHttpHandler<File> download(String url, String filePath,String filename, boolean append, M_RequestParams params,
                                          M_RequestCallBack callback) {
        //创建请求
        Request request = new Request.Builder().url(url).build();
        // The handler shares this instance's client and main-thread Handler, so it uses the same
        // cookies and dispatcher.
        M_OkHttpHandler<File> m_oh=new M_OkHttpHandler<File>(m_okHttpClient,m_delivery);
        m_oh.m_excute(filePath,filename,append, request,callback);

        // The handler is added under the same lock that cancelAll holds, so cancelAll either sees
        // it or runs after it was added.
        synchronized (handlerList) {
            handlerList.add(m_oh);
        }
        return m_oh;
    }
    /**
     * Returns the text after the last "/", or the whole string when there is none. Any query
     * string in the URL stays in the name.
     */
    private String getFileName(String path) {
        int separatorIndex = path.lastIndexOf("/");
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
    }
    /**
     * URLEncoder uses form encoding: "a b&c" becomes "a+b%26c". UTF-8 is always supported, so the
     * wrap into a RuntimeException is not expected to run.
     */
    private static String m_encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }


    //创建请求数据,并返回数据
    private Call deliveryRequest(final M_RequestCallBack<String> m_cb, Request request){
        // enqueue runs the call on the Dispatcher's threads. The returned Call lets the caller
        // cancel it, and a cancelled call reports through onFailure.
        Call call=m_okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sendFailedStringCallback(call.request(), e, m_cb);
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                try {
                    // The body is read on the background thread. The HTTP status is not checked,
                    // so error statuses reach onSuccess with their body. m_cb must not be null
                    // here, and when its m_Type is not String.class nothing at all is delivered.
                    String result = response.body().string();
                    if (m_cb.m_Type == String.class) {
                        sendSuccessResultCallback(result,m_cb);
                    }
                } catch (IOException e) {
                    // A failure while reading the body is reported with the response's request.
                    sendFailedStringCallback(response.request(), e, m_cb);
                }
            }
        });
        return  call;
    }



    /**
     * 在主线程回调成功结果
     *
     * @param object
     * @param callback
     */
    private void sendSuccessResultCallback(final Object object, final M_RequestCallBack callback) {

        // The null check runs on the main thread, so a null callback is ignored instead of
        // throwing.
        m_delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }
        });
    }

    private void sendFailedStringCallback(final Request request, final Exception e, final M_RequestCallBack<?> callback) {

        m_delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(e, request);
                }
            }
        });
    }

    /**
     * Delegates with no custom headers.
     */
    private Request buildMultipartFormRequest(String url, M_RequestParams m_ps) {

        return buildMultipartFormRequest(url,null,m_ps);
    }
    /**
     * Adds the common parameters, then turns String values into plain parts and File values into
     * file parts named by the file. Other value types are skipped. Custom headers are appended
     * last.
     */
    private Request buildMultipartFormRequest(String url, M_RequestHeaders m_hs,
                                              M_RequestParams m_ps) {

        if(m_ps==null){
            m_ps=new M_RequestParams();
        }
        m_ps.m_addBodyParameter("clientType", "" + M_AppContext.m_getClientType());
        m_ps.m_addBodyParameter("tokenId", M_AppContext.getM_user().getTokenid());
        m_ps.m_addBodyParameter("clientVersion", "" + M_AppContext.VERSIONCODE);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (M_RequestParams.Param param : m_ps.m_getBodyParameters()) {
            if (param.getM_value() instanceof String) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\""
                                + param.getM_key() + "\""),
                        RequestBody.create(null, (String) param.getM_value()));
            } else if (param.getM_value() instanceof File) {
                File file = (File) param.getM_value();
                String fileName = file.getName();
                RequestBody fileBody = RequestBody.create(
                        MediaType.parse(guessMimeType(fileName)), file);
                builder.addPart(
                        new Headers.Builder().addUnsafeNonAscii("Content-Disposition",
                                "form-data; name=\"" + param.getM_key()
                                        + "\"; filename=\"" + fileName
                                        + "\"").build(),
                        fileBody);
            }
        }
        Request.Builder m_requestBuilder=new Request.Builder()
                .url(url)
                .post(builder.build());
        if (m_hs!=null){
            for (M_RequestHeaders.Param param:m_hs.m_getHeadParameters()){
                m_requestBuilder.addHeader(param.getM_key(),param.getM_value());
            }
        }
            return m_requestBuilder.build();
    }
    /**
     * Same as buildMultipartFormRequest, except that the file part is built with Headers.of and
     * its filename is the parameter key. The content type is still guessed from the real file
     * name. Example: key "avatar" with file photo.jpg sends filename "avatar". The key must be
     * ASCII, because Headers.of rejects other characters.
     */
    private Request buildMultipartFormRequest2(String url, M_RequestHeaders m_hs,
                                               M_RequestParams m_ps) {

        if(m_ps==null){
            m_ps=new M_RequestParams();
        }
        m_ps.m_addBodyParameter("clientType", "" + M_AppContext.m_getClientType());
        m_ps.m_addBodyParameter("tokenId", M_AppContext.getM_user().getTokenid());
        m_ps.m_addBodyParameter("clientVersion", "" + M_AppContext.VERSIONCODE);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (M_RequestParams.Param param : m_ps.m_getBodyParameters()) {
            if (param.getM_value() instanceof String) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\""
                                + param.getM_key() + "\""),
                        RequestBody.create(null, (String) param.getM_value()));
            } else if (param.getM_value() instanceof File) {
                File file = (File) param.getM_value();
                RequestBody fileBody = RequestBody.create(
                        MediaType.parse(guessMimeType(file.getName())), file);

                builder.addPart(
                        Headers.of("Content-Disposition",
                                "form-data; name=\"" + param.getM_key()
                                        + "\"; filename=\"" + param.getM_key()
                                        + "\""),
                        fileBody);
            }
        }
        Request.Builder m_requestBuilder=new Request.Builder()
                .url(url)
                .post(builder.build());
        if (m_hs!=null){
            for (M_RequestHeaders.Param param:m_hs.m_getHeadParameters()){
                m_requestBuilder.addHeader(param.getM_key(),param.getM_value());
            }
        }
        return m_requestBuilder.build();
    }
    /**
     * Removes ';', '#' and '&' before the lookup, so "a#b.png" is looked up as "ab.png". An
     * unknown extension gives application/octet-stream.
     */
    private String guessMimeType(String path) {
        path=path.replace(";","").replace("#","").replace("&","");
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }
    private Request buildPostRequest(String url, M_RequestParams m_ps){
        return buildPostRequest(url,null,m_ps);
    }

    /**
     * Form-encodes every parameter with a non-null key. A null value is sent as an empty string.
     * Values are cast to String, so a File value throws ClassCastException, which is why callers
     * switch to multipart when m_hasFile is set.
     */
    private Request buildPostRequest(String url, M_RequestHeaders m_hs,M_RequestParams m_ps){
        if(m_ps==null){
            m_ps=new M_RequestParams();
        }
        m_ps.m_addBodyParameter("clientType", "" + M_AppContext.m_getClientType());
        m_ps.m_addBodyParameter("tokenId", M_AppContext.getM_user().getTokenid());
        m_ps.m_addBodyParameter("clientVersion", "" + M_AppContext.VERSIONCODE);
        FormBody.Builder builder = new FormBody.Builder();
        for (M_RequestParams.Param param:m_ps.m_getBodyParameters()){
            if(param.getM_key()!=null){
                if(param.getM_value()!=null){
                    builder.add(param.getM_key(),(String)param.getM_value());
                }else{
                    builder.add(param.getM_key(),"");
                }
            }
        }
        Request.Builder m_requestBuilder=new Request.Builder()
                .url(url)
                .post(builder.build());
            if (m_hs != null) {
                for (M_RequestHeaders.Param param : m_hs.m_getHeadParameters()) {
                    m_requestBuilder.addHeader(param.getM_key(), param.getM_value());
                }
            }
            return m_requestBuilder.build();
    }

    /**
     * xml格式
     * @param url
     * @param xml
     * @return
     */
    private Request buildXmlPostRequest(String url, String xml){

        // No charset is given in the media type, so OkHttp encodes the string as UTF-8 and adds
        // that charset to the Content-Type.
        RequestBody requestBody=RequestBody.create(MediaType.parse("text/xml"),xml);
        return new Request.Builder().url(url).post(requestBody).build();
    }

    /**
     * Only handlers created through download() are tracked. Calls started by deliveryRequest are
     * not reached here. The list is cleared even of handlers that were no longer running.
     */
    public  void cancelAll() {
        try {
            // handlerList is a plain ArrayList; downloads are added under the same lock that
            // this loop holds.
            synchronized (handlerList) {
                for (M_OkHttpHandler h : handlerList) {
                    if (h.isRunning()) {
                        h.cancel();
                    }
                }
                handlerList.clear();
            }
        }catch (ConcurrentModificationException e){
            // Logged instead of rethrown, so cancelAll never fails the caller on this exception.
            M_ZLog.log("这个时候有其他对象操作了该数组，导致异常，待解决问题");
        }
    }
    /*with byte*/
    public void m_downloadByte(String url, final M_RequestCallBack<byte[]> callback) {
        final Request request = new Request.Builder().url(url).build();
        // The HTTP status is not checked. Any body, including an error page, is collected and
        // delivered as the result.
        m_okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailedStringCallback(call.request(), e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int len = 0;
                InputStream is = null;
                ByteArrayOutputStream fo=null;
                byte[] bytes = new byte[2048];
                try {
                    fo= new ByteArrayOutputStream();
                    is = response.body().byteStream();

                    // The total is unknown while reading, so onLoading gets -1 until the final
                    // call reports (progress, progress, true). callback must not be null here.
                    int progress = 0;
                    while ((len = is.read(bytes)) != -1) {
                        fo.write(bytes,0,len);
                        progress += len;
                        // onLoading runs on the OkHttp background thread. Only onSuccess and
                        // onFailure are posted to the main thread.
                        callback.onLoading(-1, progress, false);
                    }
                    final byte [] m_result= fo.toByteArray();
                    fo.flush();

                    callback.onLoading(progress, progress, true);
                    m_delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(m_result);
                            }
                        }
                    });


                } catch (IOException e) {
                    // A read failure is posted as onFailure with the response's request.
                    sendFailedStringCallback(response.request(), e, callback);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fo != null) {
                        try {
                            fo.close();
                        } catch (IOException e) {
                        }
                    }

                }
            }
        });
    }

    /**
     * Exposes the shared client, so callers can make their own calls with the same cookie store
     * and dispatcher.
     */
    public OkHttpClient getM_okHttpClient() {
        return m_okHttpClient;
    }
    /**
     * post执行任意数据请求的方法
     * @param url
     * @param params 参数里面不能出现requestBody
     * @param body 主要的数据传递载体
     * @param callback
     * @return
     */
    public Call m_postWithBodyAsyn(String url, M_RequestParams params,RequestBody body, final M_RequestCallBack<String> callback) {
        // The common and caller parameters go into the URL query, while body is sent unchanged as
        // the POST body.
        if(params==null){
            params=new M_RequestParams();
        }
        params.m_addBodyParameter("clientType", "" + M_AppContext.m_getClientType());
        params.m_addBodyParameter("tokenId", M_AppContext.getM_user().getTokenid());
        params.m_addBodyParameter("clientVersion", "" + M_AppContext.VERSIONCODE);
        FormBody.Builder builder = new FormBody.Builder();
        for (M_RequestParams.Param param:params.m_getBodyParameters()){
            if(param.getM_key()!=null){
                if(param.getM_value()!=null){
                    builder.add(param.getM_key(),(String)param.getM_value());
                }else{
                    builder.add(param.getM_key(),"");
                }
            }
        }

        // The FormBody only collects the pairs. name(i) and value(i) return decoded text, and
        // addQueryParameter encodes it again for the URL.
        FormBody form = builder.build();
        // HttpUrl.parse returns null for a URL it cannot parse, such as one without an http or
        // https scheme, so the url must be valid here.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (int i = 0; i < form.size(); i++) {
            urlBuilder.addQueryParameter(form.name(i), form.value(i));
        }
        M_ZLog.log("post url=" + url );
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(body)
                .build();
        return deliveryRequest(callback,request);
    }
    /**
     * get执行任意数据请求的方法
     * @param url
     * @param params 参数里面不能出现requestBody
     * @param body 主要的数据传递载体
     * @param callback
     * @return
     */
    public Call m_getWithBodyAsyn(String url, M_RequestParams params, RequestBody body, final M_RequestCallBack<String> callback) {
        // The query string is built the same way as in m_getAsyn with params.
        if(params==null){
            params=new M_RequestParams();
        }
        params.m_addBodyParameter("clientType", "" + M_AppContext.m_getClientType());
        params.m_addBodyParameter("tokenId", M_AppContext.getM_user().getTokenid());
        params.m_addBodyParameter("clientVersion", "" + M_AppContext.VERSIONCODE);
        StringBuffer requestBody = new StringBuffer();
        for (M_RequestParams.Param param : params.m_getBodyParameters()) {
            if (param.getM_key() != null) {

                if (requestBody.length() != 0) {
                    requestBody.append("&");
                }

                if (param.getM_value() != null) {
                    requestBody.append(param.getM_key());
                    requestBody.append("=");
                    requestBody.append(m_encodeQueryValue((String)param.getM_value()));
                }else{
                    requestBody.append(param.getM_key());
                    requestBody.append("=");
                    requestBody.append("");
                }
            }
        }
        M_ZLog.log("get url="+url);

        // The request is sent with method POST, because of .post(body), carrying body along with
        // the query string.
        Request request = new Request.Builder()
                .url(url + "?" + requestBody)
                .post(body)
                .build();

        return deliveryRequest(callback, request);
    }
}
