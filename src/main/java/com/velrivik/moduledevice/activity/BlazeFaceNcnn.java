/*
 * Declares native methods backed by the "blazefacencnn" library; the Java side holds no state and
 * does no work, so every call here goes straight to native code, and none can run until the static
 * block below has loaded that library.
 */
package com.velrivik.moduledevice.activity;

import android.content.res.AssetManager;
import android.view.Surface;

public class BlazeFaceNcnn
{
    static
    {
        // Runs once when the class is first initialized, before any native method is bound; if the
        // library cannot be found this throws UnsatisfiedLinkError.
        System.loadLibrary("blazefacencnn");
    }


    public native boolean loadModel(AssetManager mgr, int modelid, int cpugpu);
    public native boolean openCamera(int facing);
    public native boolean closeCamera();
    public native boolean setOutputWindow(Surface surface);


    public native void set_model(int model_id);


    public native void set_facial_mode(int mode);

    public native void set_facial_parts(int[] parts, int[] mode, int count);


    public native void set_facial_number_of_times(int[] number, int count);

    public native void emitter_type(int emitter_type);

    public native int get_part();

    public native int get_current_status(int type);


    public native void set_current_status(int type, int status);

    public native boolean report_imu_data(float[] data);
}
