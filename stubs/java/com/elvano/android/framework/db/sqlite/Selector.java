/* Stand-in for the maker's framework (com.elvano.android.framework): a SELECT on one entity's table. */
package com.elvano.android.framework.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        this.orderBy = column + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The statement after "SELECT * FROM table", with limit rows at most (0: no limit). */
    public String toSql(int limit) {
        StringBuilder sb = new StringBuilder();
        if (where != null && where.getSql().length() > 0) {
            sb.append(" WHERE ").append(where.getSql());
        }
        if (orderBy != null) {
            sb.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }
}
