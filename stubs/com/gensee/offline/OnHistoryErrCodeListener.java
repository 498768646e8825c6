// Stand-in for the streaming SDK's history request error callback.
package com.gensee.offline;

public interface OnHistoryErrCodeListener {
    void onErrCode(int errCode);
}
