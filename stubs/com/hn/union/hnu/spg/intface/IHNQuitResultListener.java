// Stand-in for the HN union platform SDK's quit prompt listener.
package com.hn.union.hnu.spg.intface;

public interface IHNQuitResultListener {

    void onQuit();

    void onCancel();
}
