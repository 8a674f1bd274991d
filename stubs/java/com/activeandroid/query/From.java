// Stand-in for the ActiveAndroid ORM (not served by any registry): a SELECT over one Model's table.
// Builds "SELECT <table>.* FROM <table> [joins] [WHERE (a) AND (b)] [ORDER BY ...]", binds the
// where() arguments as strings and loads the rows as Model objects. Joins only filter: the
// selected columns are always those of the from-table.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final StringBuilder mJoins = new StringBuilder();
    private final List<String> mWheres = new ArrayList<String>();
    private final List<String> mArgs = new ArrayList<String>();
    private String mOrderBy;

    From(Class<? extends Model> type) {
        mType = type;
    }

    public Join innerJoin(Class<? extends Model> table) {
        return new Join(this, "INNER JOIN " + TableInfo.getTableName(table));
    }

    public Join leftJoin(Class<? extends Model> table) {
        return new Join(this, "LEFT JOIN " + TableInfo.getTableName(table));
    }

    void addJoin(String join) {
        mJoins.append(' ').append(join);
    }

    /** Each call adds a condition; all conditions must hold. */
    public From where(String clause) {
        mWheres.add(clause);
        return this;
    }

    /** args fill the clause's "?" in order, bound as strings. */
    public From where(String clause, Object... args) {
        where(clause);
        for (Object arg : args) {
            mArgs.add(arg == null ? null : arg.toString());
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) TableInfo.load(mType, toSql(), mArgs.toArray(new String[mArgs.size()]));
    }

    /** The first row, or null when there is none. */
    public <T extends Model> T executeSingle() {
        @SuppressWarnings("unchecked")
        List<T> rows = (List<T>) TableInfo.load(mType, toSql() + " LIMIT 1",
                mArgs.toArray(new String[mArgs.size()]));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String toSql() {
        String table = TableInfo.getTableName(mType);
        StringBuilder sql = new StringBuilder("SELECT ").append(table).append(".* FROM ").append(table)
                .append(mJoins);
        for (int i = 0; i < mWheres.size(); i++) {
            sql.append(i == 0 ? " WHERE (" : " AND (").append(mWheres.get(i)).append(')');
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        return sql.toString();
    }
}
