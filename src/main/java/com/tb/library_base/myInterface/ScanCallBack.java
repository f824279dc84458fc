/*
 * Receives each scanned device with a learn mode, plus scan start, stop and frequent-scan events.
 */
package com.tb.library_base.myInterface;

import com.tb.library_base.bean.BleScanDevice;

public interface ScanCallBack {
    void scanBack(BleScanDevice scanDevice,int learnMode);

    void scanStart();

    void scanStop();

    void frequentScan();
}
