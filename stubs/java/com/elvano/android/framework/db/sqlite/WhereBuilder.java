/*
 * Stand-in for the maker's framework (com.elvano.android.framework): conditions joined by AND,
 * each value bound as a parameter (booleans as 1 and 0).
 */
package com.elvano.android.framework.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append(column).append(' ').append(op).append(" ?");
        if (value instanceof Boolean) {
            args.add((Boolean) value ? "1" : "0");
        } else {
            args.add(String.valueOf(value));
        }
        return this;
    }

    String getSql() {
        return sql.toString();
    }

    String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
