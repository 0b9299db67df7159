// REPLACEMENT for xUtils 2 (com.lidroid.xutils, not served): a small working version with the members the app calls.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for xUtils 2's WhereBuilder (the library is not served): builds a WHERE clause from
 * conditions joined by AND, and from bracketed groups: b(WhereBuilder) starts with a group and
 * or(WhereBuilder) adds "OR (group)". Values go to SQLite as parameters ('?'), never into the SQL
 * text; a null value with "=" or "!=" becomes IS NULL / IS NOT NULL, as in xUtils.
 */
public class WhereBuilder {

    private final StringBuilder m_sql = new StringBuilder();
    private final List<Object> m_args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().m_append(null, columnName, op, value);
    }

    public static WhereBuilder b(WhereBuilder group) {
        return new WhereBuilder().m_appendGroup(null, group);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return m_append("AND", columnName, op, value);
    }

    public WhereBuilder or(WhereBuilder group) {
        return m_appendGroup("OR", group);
    }

    WhereBuilder m_and(WhereBuilder group) {
        return m_appendGroup("AND", group);
    }

    private WhereBuilder m_append(String conj, String columnName, String op, Object value) {
        m_conj(conj);
        m_sql.append(columnName);
        if ("!=".equals(op)) {
            op = "<>";
        } else if ("==".equals(op)) {
            op = "=";
        }
        if (value == null) {
            if ("=".equals(op)) {
                m_sql.append(" IS NULL");
            } else if ("<>".equals(op)) {
                m_sql.append(" IS NOT NULL");
            } else {
                m_sql.append(" ").append(op).append(" NULL");
            }
        } else {
            Object dbValue = Table.toDbValue(value);
            // the arguments go to SQLite as text: a number is cast back, so that it also compares as a
            // number with an expression of columns (e.g. "start_position + length"), as xUtils' inlined numbers do
            m_sql.append(" ").append(op).append(dbValue instanceof Number ? " CAST(? AS NUMERIC)" : " ?");
            m_args.add(dbValue);
        }
        return this;
    }

    private WhereBuilder m_appendGroup(String conj, WhereBuilder group) {
        m_conj(conj);
        m_sql.append("(").append(group.m_sql).append(")");
        m_args.addAll(group.m_args);
        return this;
    }

    private void m_conj(String conj) {
        if (m_sql.length() > 0 && conj != null) {
            m_sql.append(" ").append(conj).append(" ");
        }
    }

    /** The parameter values, in the order of the '?' in {@link #toString()}. */
    public List<Object> getBindArgs() {
        return m_args;
    }

    /** The clause text with '?' for each value. */
    @Override
    public String toString() {
        return m_sql.toString();
    }
}
