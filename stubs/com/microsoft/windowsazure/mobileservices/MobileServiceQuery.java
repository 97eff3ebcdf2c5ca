// Stand-in for the Azure Mobile Services client's MobileServiceQuery: builds a filter
// (field, eq/gt/ge, and/or, sub-queries), orderBy, top, skip and inline count, and runs it on the stand-in server.
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MobileServiceQuery<Q> {
    final MobileServiceTable<?> table;          // null for a free-standing filter
    Object value;               // a constant made by QueryOperations.val(value)
    final List<Object> terms = new ArrayList<>();   // Object[]{field, op, value} | y (group) | "and" | "or"
    final List<Object[]> orders = new ArrayList<>();
    int top = -1;
    int skip;
    boolean inlineCount;
    private String field;

    public MobileServiceQuery() { table = null; }

    MobileServiceQuery(MobileServiceTable<?> table) { this.table = table; }

    public MobileServiceQuery<Q> field(String name) { field = name; return this; }
    public MobileServiceQuery<Q> eq(boolean v) { return cond("eq", v); }
    public MobileServiceQuery<Q> eq(String v) { return cond("eq", v); }
    public MobileServiceQuery<Q> gt(Date v) { return cond("gt", v); }
    public MobileServiceQuery<Q> eq(Number v) { return cond("eq", v); }
    /** eq(val(...)) */
    public MobileServiceQuery<Q> eq(MobileServiceQuery<?> v) { return cond("eq", v.value); }
    /** ge(val(...)) */
    public MobileServiceQuery<Q> ge(MobileServiceQuery<?> v) { return cond("ge", v.value); }
    public MobileServiceQuery<Q> and() { terms.add("and"); return this; }
    public MobileServiceQuery<Q> or() { terms.add("or"); return this; }

    public MobileServiceQuery<Q> and(MobileServiceQuery<?> sub) {
        if (!terms.isEmpty() && !(terms.get(terms.size() - 1) instanceof String)) terms.add("and");
        terms.add(sub);
        return this;
    }

    public MobileServiceQuery<Q> orderBy(String name, QueryOrder order) { orders.add(new Object[]{name, order}); return this; }
    public MobileServiceQuery<Q> top(int n) { top = n; return this; }
    public MobileServiceQuery<Q> skip(int n) { skip = n; return this; }
    public MobileServiceQuery<Q> includeInlineCount() { inlineCount = true; return this; }

    /** execute(callback) */
    @SuppressWarnings("unchecked")
    public void execute(Q callback) { table.run(this, (TableQueryCallback) callback); }

    private MobileServiceQuery<Q> cond(String op, Object v) { terms.add(new Object[]{field, op, v}); return this; }

    /**
     * Checked in process against each stored row, where the real client sends the terms to the
     * service as an OData $filter; terms are read left to right and an or closes the current
     * and-group, so a and b or c gives (a and b) or c.
     */
    boolean test(JsonObject row) {
        boolean any = false, all = true;
        for (Object term : terms) {
            if ("or".equals(term)) { any |= all; all = true; }
            else if (term instanceof MobileServiceQuery) all &= ((MobileServiceQuery<?>) term).test(row);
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
            else if (term instanceof MobileServiceQuery) s.append('(').append(term).append(')');
            else { Object[] c = (Object[]) term; s.append('(').append(c[0]).append(' ').append(c[1]).append(' ').append(c[2]).append(')'); }
        }
        return s.toString();
    }
}
