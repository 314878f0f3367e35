/*
 * Looks up a camera index through USBDeviceInfo and prints it, either from an instance call that
 * also returns the value or from a standalone main for manual checks; -1 means nothing matched.
 */
package airport.cargos.demo.web_common_demo.common;

public class OpenCV {

    public int getCameraIndex(){
        USBDeviceInfo deviceInfo = new USBDeviceInfo();
// 获取相机设备的编号
        int cameraIndex = deviceInfo.getCameraIndex();
        System.out.println("相机编号：" + cameraIndex);

        return cameraIndex;
    }

    public static void main(String[] args) {
        USBDeviceInfo deviceInfo = new USBDeviceInfo();
// 获取相机设备的编号
        int cameraIndex = deviceInfo.getCameraIndex();
        System.out.println("相机编号：" + cameraIndex);

    }

}
