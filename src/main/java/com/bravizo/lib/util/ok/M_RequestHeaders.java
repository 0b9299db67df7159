/*
 * Collects header key/value pairs in the order they are added. A key added twice stays as two
 * entries. The getter hands back the live list itself, so changes to it show in this object.
 */
package com.bravizo.lib.util.ok;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求头
 */
public class M_RequestHeaders {

    /**
     * Starts empty. Entries are never removed here, only appended.
     */
    private List<Param> m_headParameters = new ArrayList<Param>();

    public void m_addHeadParameter(String key, String value) {
        m_headParameters.add(new Param(key, value));
    }

    public List<Param> m_getHeadParameters() {
        return m_headParameters;
    }

    public static class Param {
        private String m_key;
        private String m_value;

        public Param(String key, String value) {
            m_key = key;
            m_value = value;
        }

        public String getM_key() {
            return m_key;
        }

        public String getM_value() {
            return m_value;
        }
    }
}
