/*
 * Request callback whose result type T is read by reflection from the generic superclass, so it
 * must be created as a subclass, for example an anonymous one. Only onSuccess must be written;
 * failure and progress hooks do nothing by default.
 */
package com.bravizo.lib.util.ok;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * 网络请求回调。m_Type 取自子类声明的泛型参数（如 new M_RequestCallBack&lt;String&gt;(){}），
 * M_OkHttpUtils 据此判断是否按字符串回调。
 */
public abstract class M_RequestCallBack<T> {

    public Type m_Type;

    public M_RequestCallBack() {
        m_Type = m_getSuperclassTypeParameter(getClass());
    }

    private static Type m_getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            // For new M_RequestCallBack<String>(){}, this yields String.class; a subclass without
            // a type argument falls through to Object.class.
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        // 未声明泛型参数
        return Object.class;
    }

    public abstract void onSuccess(T t);

    public void onFailure(Exception e, Request request) {
    }

    /** 上传/下载进度 */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
