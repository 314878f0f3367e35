/*
 * Scans the USB devices libusb can see and returns device_index for the first one whose device
 * class is video or miscellaneous, or -1 when none matches. The libusb context and the device list
 * are each released in their own finally block, so cleanup runs on an early return and on any
 * exception.
 */
package airport.cargos.demo.web_common_demo.common;

import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

public class USBDeviceInfo {

    public int getCameraIndex() {
        // 初始化 libusb
        Context context = new Context();
        // A failed init throws before the try, so exit is called only for a context that was
        // initialised.
        int result = LibUsb.init(context);
        if (result != LibUsb.SUCCESS) {
            throw new LibUsbException("Unable to initialize libusb.", result);
        }

        try {
            // 获取所有的 USB 设备
            DeviceList deviceList = new DeviceList();
            result = LibUsb.getDeviceList(context, deviceList);
            if (result < 0) {
                // A negative result is an error code; a non-negative one is the device count.
                throw new LibUsbException("Unable to get device list.", result);
            }

            try {
                int device_index = 0;
                // 遍历所有的 USB 设备，找到相机设备
                for (Device device : deviceList) {
                    DeviceDescriptor descriptor = new DeviceDescriptor();
                    result = LibUsb.getDeviceDescriptor(device, descriptor);
                    if (result != LibUsb.SUCCESS) {
                        // One unreadable descriptor aborts the whole scan with an exception rather
                        // than skipping that device.
                        throw new LibUsbException("Unable to read device descriptor.", result);
                    }
                    // 判断设备的 bDeviceClass 是否为视频类或杂项类
                    if (isCameraDevice(descriptor)) {
                        return device_index;
                    }
                }
            } finally {
                // Passing true also unreferences each device, and this runs before LibUsb.exit
                // because the inner finally completes first.
                LibUsb.freeDeviceList(deviceList, true);
            }
        } finally {
            LibUsb.exit(context);
        }

        return -1;
    }

    private static boolean isCameraDevice(DeviceDescriptor descriptor) {
        // 通过 bDeviceClass 判断设备类型是否为视频类设备
        // 视频类设备的 bDeviceClass 通常为 0x0E（14）
        byte USB_CLASS_VIDEO = 0x0E;
        // The cast is needed because 0xEF (239) is outside byte range; as a byte it becomes -17,
        // which equals the signed byte that bDeviceClass returns for that class.
        byte USB_CLASS_MISC =(byte) 0xEF;
        if (descriptor.bDeviceClass() == USB_CLASS_VIDEO) {
            return true;
        }
        // bDeviceClass 值为 239
        if (descriptor.bDeviceClass() == USB_CLASS_MISC) {
            // 需要进一步的逻辑确认该设备是否是相机设备
            // 通常需要查看 USB 设备的接口描述符
            // 这里暂时假设条件成立
            return true;
        }
        return false;
    }
}
