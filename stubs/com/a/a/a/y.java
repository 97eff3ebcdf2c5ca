// Stand-in for the Azure Mobile Services client's MobileServiceQuery (obfuscated com.a.a.a.y): builds a filter
// (field, eq/gt/ge, and/or, sub-queries), orderBy, top, skip and inline count, and runs it on the stand-in server.
package com.a.a.a;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class y<Q> {
    final ab<?> table;          // null for a free-standing filter
    Object value;               // a constant made by z.a(value)
    final List<Object> terms = new ArrayList<>();   // Object[]{field, op, value} | y (group) | "and" | "or"
    final List<Object[]> orders = new ArrayList<>();
    int top = -1;
    int skip;
    boolean inlineCount;
    private String field;

    public y() { table = null; }

    y(ab<?> table) { this.table = table; }

    /** field(name) */
    public y<Q> field(String name) { field = name; return this; }
    /** eq(boolean) */
    public y<Q> eq(boolean v) { return cond("eq", v); }
    /** eq(String) */
    public y<Q> eq(String v) { return cond("eq", v); }
    /** gt(Date) */
    public y<Q> gt(Date v) { return cond("gt", v); }
    /** eq(Number) */
    public y<Q> eq(Number v) { return cond("eq", v); }
    /** eq(val(...)) */
    public y<Q> eq(y<?> v) { return cond("eq", v.value); }
    /** ge(val(...)) */
    public y<Q> ge(y<?> v) { return cond("ge", v.value); }
    /** and() */
    public y<Q> and() { terms.add("and"); return this; }
    /** or() */
    public y<Q> or() { terms.add("or"); return this; }

    /** and(sub-query) */
    public y<Q> and(y<?> sub) {
        if (!terms.isEmpty() && !(terms.get(terms.size() - 1) instanceof String)) terms.add("and");
        terms.add(sub);
        return this;
    }

    /** orderBy(field, order) */
    public y<Q> orderBy(String name, ag order) { orders.add(new Object[]{name, order}); return this; }
    /** top(n) */
    public y<Q> top(int n) { top = n; return this; }
    /** skip(n) */
    public y<Q> skip(int n) { skip = n; return this; }
    /** includeInlineCount() */
    public y<Q> includeInlineCount() { inlineCount = true; return this; }

    /** execute(callback) */
    @SuppressWarnings("unchecked")
    public void execute(Q callback) { table.run(this, (az) callback); }

    private y<Q> cond(String op, Object v) { terms.add(new Object[]{field, op, v}); return this; }

    boolean test(JsonObject row) {
        boolean any = false, all = true;
        for (Object term : terms) {
            if ("or".equals(term)) { any |= all; all = true; }
            else if (term instanceof y) all &= ((y<?>) term).test(row);
            else if (term instanceof Object[]) {
                Object[] c = (Object[]) term;
                all &= Server.match(row, (String) c[0], (String) c[1], c[2]);
            }
        }
        return any || all;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (Object term : terms) {
            if (term instanceof String) s.append(' ').append(term).append(' ');
            else if (term instanceof y) s.append('(').append(term).append(')');
            else { Object[] c = (Object[]) term; s.append('(').append(c[0]).append(' ').append(c[1]).append(' ').append(c[2]).append(')'); }
        }
        return s.toString();
    }
}
