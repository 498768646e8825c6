// Stand-in for the streaming SDK's document view interface (no rendering).
package com.gensee.pdu;

public interface IGSDocView {
    boolean isDragScale();

    void showAdaptViewWidthAlignTop();

    void showAdaptViewHeightAlignLeft();
}
