/*
 * Reads the first focal length the lens reports, in millimetres, for one fixed camera id. When the
 * sensor's physical size and active array are both available, it also converts that length into
 * horizontal and vertical pixel focal lengths by scaling with pixels per millimetre along each
 * axis.
 */
package com.tb.library_base.tool;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.SizeF;

public class CameraTool {

    /**
     * getCameraCharacteristics throws CameraAccessException when the camera can't be reached. That
     * exception is caught and printed, so the method still returns normally.
     */
    public void readFocalLength(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // 摄像头ID
            String cameraId = "1";

            // 获取摄像头特性
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

            // 获取焦距
            float[] focalLengthArray = characteristics.get(
                    CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

            // A lens can list several focal lengths, and only the first is used here. Nothing
            // further runs when the array is null or empty.
            if (focalLengthArray != null && focalLengthArray.length > 0) {
                float focalLength = focalLengthArray[0]; // 单位是毫米(mm)
                String focalLengthText = "Focal Length: " + focalLength + "mm";

                // 如果知道传感器信息，可以计算像素焦距
                SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                // The width and height of this rectangle are pixel counts, and the physical size
                // gives millimetres. Their ratio per axis is the pixels-per-millimetre factor used
                // below.
                Rect activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                // Both need the physical size and the active array. Example: 4 mm focal length on a
                // 4.8 mm wide sensor with 4000 active columns gives 4 × 4000 / 4.8 ≈ 3333 px.
                if (sensorSize != null && activeArraySize != null) {
                    // 计算X方向的焦距（像素）
                    float focalLengthPxX = focalLength * activeArraySize.width() / sensorSize.getWidth();
                    String focalLengthPxXText = "Focal Length in Pixels: " + focalLengthPxX + "px";
                }if (sensorSize != null && activeArraySize != null) {
                    // 计算Y方向的焦距（像素）
                    float focalLengthPxY = focalLength * activeArraySize.height() / sensorSize.getHeight();
                    // This is the same scaling on the vertical axis. For example, 4 mm with 3000
                    // active rows on a 3.6 mm tall sensor gives 4 × 3000 / 3.6 ≈ 3333 px.
                    String focalLengthPxYText = "Focal Height in Pixels: " + focalLengthPxY + "px";
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

}
