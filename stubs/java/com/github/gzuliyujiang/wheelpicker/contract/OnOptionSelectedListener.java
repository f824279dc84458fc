// Stand-in for the WheelPicker library's option listener (io.github.gzu-liyujiang WheelPicker is not available).
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionSelectedListener {
    void onOptionSelected(int position, Object item);
}
