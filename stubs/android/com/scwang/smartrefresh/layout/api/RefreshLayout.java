// Stand-in for com.scwang.smartrefresh.layout 1.x (not served by the registries): what a
// refresh listener is handed, the layout that is refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout setNoMoreData(boolean noMoreData);
}
