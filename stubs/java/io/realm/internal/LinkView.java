// Stand-in for Realm's runtime (in-memory, for the JVM): the live list of target row indices of a link-list cell.
package io.realm.internal;

import java.util.List;

public class LinkView {
    private final List<Long> rows;

    LinkView(List<Long> rows) {
        this.rows = rows;
    }

    public void add(long targetRow) {
        rows.add(targetRow);
    }

    public void clear() {
        rows.clear();
    }

    public long size() {
        return rows.size();
    }

    public long getTargetRowIndex(int position) {
        return rows.get(position);
    }
}
