/*
 * Collects body parameters in the order they are added, each value a String or a File depending on
 * the overload used. Adding a file sets m_hasFile.
 */
package com.bravizo.lib.util.ok;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数，按加入顺序保存；加入文件后 m_hasFile 为 true，请求按 multipart 发送。
 */
public class M_RequestParams {

    /**
     * Only the File overload sets this, and nothing here sets it back to false. Being public,
     * callers can still change it directly.
     */
    public boolean m_hasFile = false;

    /**
     * Keeps duplicate keys as separate entries. Readers must check each value's type, because it
     * is an Object.
     */
    private List<Param> m_bodyParameters = new ArrayList<Param>();

    public void m_addBodyParameter(String key, String value) {
        m_bodyParameters.add(new Param(key, value));
    }

    public void m_addBodyParameter(String key, File file) {
        m_hasFile = true;
        m_bodyParameters.add(new Param(key, file));
    }

    public List<Param> m_getBodyParameters() {
        return m_bodyParameters;
    }

    public static class Param {
        private String m_key;
        private Object m_value;

        public Param(String key, Object value) {
            m_key = key;
            m_value = value;
        }

        public String getM_key() {
            return m_key;
        }

        public Object getM_value() {
            return m_value;
        }
    }
}
