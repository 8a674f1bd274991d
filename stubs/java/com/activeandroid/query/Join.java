// Stand-in for the ActiveAndroid ORM (not served by any registry): a pending INNER/LEFT JOIN of a
// query; on(condition) adds it to the query and returns the query.
package com.activeandroid.query;

public final class Join {
    private final From mFrom;
    private final String mJoin;

    Join(From from, String join) {
        mFrom = from;
        mJoin = join;
    }

    public From on(String condition) {
        mFrom.addJoin(mJoin + " ON " + condition);
        return mFrom;
    }
}
