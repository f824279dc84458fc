/*
 * Builds the byte frames the app writes to a Bluetooth device, and splits a combined firmware
 * image into per-bin headers and data pages. Every frame builder follows the same order.
 * initRandom first writes the marker and random byte, then the method fills its command bytes,
 * then stores initHead's inverted sum in byte 0, and finally stores initTail's CRC-8 over
 * everything before the last byte. otaValue must run on the image first, so that otaBean1–3 hold
 * the header fields that sendBinInfo and sendStartBin1–3 copy into frames. The singleton, the
 * three beans and the static Constants fields written here are shared across calls.
 */
package com.tb.library_base.tool.ble;

import com.tb.library_base.bean.OtaBean;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteTool {

    /**
     * Created lazily by getInstance. It is volatile so the double-checked lock there publishes a
     * fully built object to other threads.
     */
    private static volatile ByteTool byteTool;
    public OtaBean otaBean1;//第一个bin文件的信息
    public OtaBean otaBean2;//第二个bin文件的信息
    /**
     * otaBean3 is only assigned when the image extends past the third header, so sendStartBin3
     * depends on otaValue having seen a long enough image.
     */
    public OtaBean otaBean3;//第三个bin文件的信息
    //用来指示前面多少个字节代表bin文件的一些基本信息，（文件大小，校验和，bin文件存放到内存条的基地址）
    private static int headerCount = 32;
    /**
     * Offsets of each header inside the image passed to otaValue. A bin's data starts headerCount
     * bytes after its offset, e.g. the second bin's data starts at 102432.
     */
    private static int twoBinLocation = 102400;//第二个bin文件的起始位置
    private static int threeBinLocation = 204800;//第三个bin文件的起始位置


    public static ByteTool getInstance() {
        // The unsynchronized check skips the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (byteTool == null) {
            synchronized (ByteTool.class) {
                if (byteTool == null) {
                    byteTool = new ByteTool();
                }
            }
        }
        return byteTool;
    }

    /**
     * 心跳包发送
     *
     * @param second 传传蓝牙连接时间
     * @return
     */
    public byte[] heartBeat(int second) {
        byte[] bytes = new byte[8];
        bytes = initRandom(bytes);
        bytes[3] = 2;
        bytes[4] = 1;
        bytes[5] = 0;
        // The cast keeps only the low 8 bits of second, so 300 seconds is sent as 44.
        bytes[6] = (byte) second;
        // initHead sums bytes 1 to 6 as unsigned values. With 0xAA, 0x10, 2, 1, 0, 5 the sum is
        // 194 (0xC2), and the cast keeps the low byte of its complement, 0x3D.
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        // The tail is computed after the head because the CRC covers byte 0; swapping these steps
        // would leave a CRC that does not match the frame.
        byte tail = initTail(bytes);
        bytes[7] = tail;
        MyLog.ble("heartBeat: " + encodeHexString(bytes) + "----second " + second);
        return bytes;
    }

    /**
     * 设置mcu进入ota模式 发送设备要切换的bin
     *
     * @return
     */
    public byte[] sendStartBin1() {
        // The type is set before sendBinInfo because sendBinInfo persists Constants.otaBinType
        // through SharedHelper; reversing the order would store the previous type.
        Constants.otaBinType = 1;
        return sendBinInfo(Constants.bin1Type.byteValue(), otaBean1);
    }

    /**
     * 设置mcu进入ota模式 发送设备要切换的bin
     *
     * @return
     */
    public byte[] sendStartBin2() {
        Constants.otaBinType = 2;
        return sendBinInfo(Constants.bin2Type.byteValue(), otaBean2);
    }

    /**
     * 设置mcu进入ota模式 发送设备要切换的bin
     *
     * @return
     */
    public byte[] sendStartBin3() {
        Constants.otaBinType = 3;
        return sendBinInfo(Constants.bin3Type.byteValue(), otaBean3);
    }

    /**
     * 设置mcu进入ota模式 发送设备要切换的bin
     *
     * @return
     */
    private byte[] sendBinInfo(byte binType, OtaBean binBean) {
        // This stores the static type set by the calling sendStartBin method. The binType argument
        // only goes into frame byte 22.
        SharedHelper.getInstance().setOtaBinType(Constants.otaBinType);
        byte[] bytes = new byte[24];

        bytes = initRandom(bytes);
        bytes[3] = 10;//数据长度
        bytes[4] = 14;//主指令
        bytes[5] = 1;//子指令
        // Bytes 6–21 carry size, page size, page count, checksum and base address, each copied in
        // the byte order held by the bean. Each source array must hold at least the copied length,
        // or arraycopy throws.
        System.arraycopy(binBean.getSizeData(), 0, bytes, 6, 4);//四个字节的bin包的大小
        System.arraycopy(binBean.getOneSizeData(), 0, bytes, 10, 2);//两个字节的单页大小
        System.arraycopy(binBean.allPageData, 0, bytes, 12, 2);//两个字节的总页数
        System.arraycopy(binBean.binCheckData, 0, bytes, 14, 4);//四个字节的bin包校验和
        System.arraycopy(binBean.headAddress, 0, bytes, 18, 4);//四个字节的bin包基地址
        bytes[22] = binType;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[23] = tail;
        MyLog.ble("sendBinInfo: " + encodeHexString(bytes));
        return bytes;
    }


    /**
     * 设置mcu进入ota模式 发送设备要切换的bin
     *
     * @return
     */
    public byte[] sendBinInfo(int binType) {
        SharedHelper.getInstance().setOtaBinType(Constants.otaBinType);
        // Unlike the private overload, this builds a 12-byte frame that always takes otaBean1's
        // base-address check, whatever binType is. So otaValue must have filled otaBean1 first.
        byte[] bytes = new byte[12];

        bytes = initRandom(bytes);
        bytes[3] = 10;//数据长度
        bytes[4] = 4;//主指令
        bytes[5] = 3;//子指令
        System.arraycopy(otaBean1.headAddressCheck, 0, bytes, 6, 4);//四个字节的基地址校验
        bytes[10] = (byte) binType;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[11] = tail;
        MyLog.ble("sendStartOta: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 查询MCU 版本号
     *
     * @return
     */
    public byte[] sendMCUVersion() {
        byte[] bytes = new byte[8];
        bytes = initRandom(bytes);
        bytes[3] = 4;
        bytes[4] = 1;
        bytes[5] = 0;
        bytes[6] = 3;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[7] = tail;
        MyLog.ble("sendMCUVersion: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 设置时间格式  取当前时间给MCU
     *
     * @param model 时间格式
     * @return data
     */
    public byte[] sendTime(int model) {
        byte[] bytes = new byte[12];
        bytes = initRandom(bytes);
        bytes[3] = 7;
        bytes[4] = (byte) model;
        String time = CommonUtil.getCurrentTime();
        // Bytes 5–10 take the first six colon-separated fields in order, each parsed as decimal
        // and cut to its low 8 bits. Fewer than six fields throws ArrayIndexOutOfBoundsException,
        // and a non-numeric field throws NumberFormatException.
        String[] times = time.split(":");
        bytes[5] = (byte) Integer.parseInt(times[0]);
        bytes[6] = (byte) Integer.parseInt(times[1]);
        bytes[7] = (byte) Integer.parseInt(times[2]);
        bytes[8] = (byte) Integer.parseInt(times[3]);
        bytes[9] = (byte) Integer.parseInt(times[4]);
        bytes[10] = (byte) Integer.parseInt(times[5]);
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[11] = tail;
        MyLog.ble("sendTime: " + encodeHexString(bytes) + "------" + time);
        return bytes;
    }

    /**
     * 获取设备的SN号
     *
     * @return
     */
    public byte[] sendDeviceSN() {
        byte[] bytes = new byte[8];
        bytes = initRandom(bytes);
        // sendDeviceSN and sendHeadSN build identical frames except for byte 3 (11 here, 3 there).
        bytes[3] = 11;
        bytes[4] = 1;
        bytes[5] = 0;
        bytes[6] = 12;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[7] = tail;
        MyLog.ble("sendDeviceSN: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 获取头显的SN号
     *
     * @return
     */
    public byte[] sendHeadSN() {
        byte[] bytes = new byte[8];
        bytes = initRandom(bytes);
        bytes[3] = 3;
        bytes[4] = 1;
        bytes[5] = 0;
        bytes[6] = 12;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[7] = tail;
        MyLog.ble("sendHeadSN: " + encodeHexString(bytes));
        return bytes;
    }

    /*********************************   公共指令   ***********************************/

    /**
     * 报告功能生效
     *
     * @return data
     */
    public byte[] sendReport() {
        // Same 9-byte layout as the setting frames below: bytes 3 and 4 are fixed at 8 and 1, byte
        // 5 differs per method, and bytes 6 and 7 carry its values.
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 8;
        bytes[4] = 1;
        bytes[5] = 16;
        bytes[6] = 0;
        bytes[7] = 1;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("sendReport: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 降噪模式选择
     *
     * @param model 模式的选择
     * @return data
     */
    public byte[] sendModel(int model) {
        // sendModel and sendAiModel differ only in the value placed in byte 6 (0 versus 2).
        return sendBaseModel(0, model);
    }

    /**
     * AI降噪模式选择
     *
     * @param model 模式的选择
     * @return data
     */
    public byte[] sendAiModel(int model) {
        return sendBaseModel(2, model);
    }

    /**
     * PM2.5 自动开启 开关
     *
     * @param isOpen true ：自动开启 0x01   false ：关闭  0x00
     * @return data
     */
    public byte[] sendAutoSet(boolean isOpen) {
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 8;
        bytes[4] = 1;
        bytes[5] = 34;
        bytes[6] = 0;
        // The boolean is sent as 1 or 0 in byte 7. sendVolume and sendScreenLight follow the same
        // pattern with their own byte 5.
        if (isOpen) {
            bytes[7] = 1;
        } else {
            bytes[7] = 0;
        }
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("sendAutoSet: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * PM2.5 等级选择
     *
     * @param level 等级或者档位
     * @return data
     */
    public byte[] sendLevel(int level) {
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 8;
        bytes[4] = 1;
        bytes[5] = 5;
        bytes[6] = 0;
        // Only the low 8 bits of level are kept, so 256 is sent as 0.
        bytes[7] = (byte) level;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("sendLevel: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 自定义模式档位选择
     *
     * @param levelArr 等级或者档位
     *                 0、噪声抑制（全局）【00：关闭 01：开启】
     *                 1、自定义降噪模式档位【0-100】
     * @return data
     */
    public byte[] sendCustomModel(int[] levelArr) {
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 8;
        bytes[4] = 1;
        bytes[5] = 39;
        // levelArr needs at least two entries. They are written in reverse: index 1 (the 0–100
        // level) goes to byte 6 and index 0 (the on/off flag) to byte 7.
        bytes[6] = (byte) levelArr[1];
        bytes[7] = (byte) levelArr[0];
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("sendCustomModel: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * PM2.5 调节  音量调节开关开
     *
     * @param isOpen true ：开启 0x01   flase ：关闭  0x00
     * @return data
     */
    public byte[] sendVolume(boolean isOpen) {
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 8;
        bytes[4] = 1;
        bytes[5] = 30;
        bytes[6] = 0;
        if (isOpen) {
            bytes[7] = 1;
        } else {
            bytes[7] = 0;
        }
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("sendVolume: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * PM2.5 调节  屏幕亮度开关
     *
     * @param isOpen true ：开启 0x01   flase ：关闭  0x00
     * @return data
     */
    public byte[] sendScreenLight(boolean isOpen) {
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 8;
        bytes[4] = 1;
        bytes[5] = 4;
        bytes[6] = 0;
        if (isOpen) {
            bytes[7] = 1;
        } else {
            bytes[7] = 0;
        }
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("sendScreenLight: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 切换设备
     *
     * @param device 头显类型
     * @return data
     */
    public byte[] sendPart(int device) {
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 8;
        bytes[4] = 1;
        bytes[5] = 15;
        bytes[6] = 0;
        bytes[7] = (byte) device;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("sendPart: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 紧急指令
     *
     * @return data
     */
    public byte[] sendAll() {
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 8;
        bytes[4] = 1;
        // Takes no input; bytes 6 and 7 are always zero.
        bytes[5] = 44;
        bytes[6] = 0;
        bytes[7] = 0;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("sendAll: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 降噪模式选择
     *
     * @param modelBase 模式的选择
     * @param model     命令的最后一个数据
     * @return data
     */
    public byte[] sendBaseModel(int modelBase, int model) {
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 8;
        bytes[4] = 1;
        bytes[5] = 6;
        // Both arguments are cut to their low 8 bits.
        bytes[6] = (byte) modelBase;
        bytes[7] = (byte) model;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("sendCommonModel: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 初始化一键升级的数据包
     *
     * @param allData 要发送的全部数据
     * @return
     */
    public ArrayList initOtaData(byte[] allData, int pSize) {
        // Returns a raw list holding one byte[] frame per page. Each frame has 14 header bytes,
        // the page data and a CRC byte, so its length is 15 + pageRealSize.
        int count = allData.length;
        // Ceiling division: 1000 bytes with pSize 256 gives 4 pages, the last holding 1000 − 768 =
        // 232 bytes. An empty array gives no pages, and a pSize of 0 throws ArithmeticException.
        int page = (count + pSize - 1) / pSize;
        ArrayList list = new ArrayList();
        for (int i = 0; i < page; i++) {
            int pageRealSize = pSize;
            // Only the last page can be short; every earlier page holds exactly pSize bytes.
            if (i * pSize + pageRealSize > count) {
                pageRealSize = count - i * pSize;
            }
            byte individualCommand[] = new byte[15 + pageRealSize];
            individualCommand = initRandom(individualCommand);
            individualCommand[3] = 0x0a;
            // The cast keeps the low 8 bits, so this field equals pageRealSize + 8 only for pages
            // of up to 247 bytes.
            individualCommand[4] = (byte) (pageRealSize + 8);//因为自动升级过程中多了2个字节  第一个page和page的大小。所以加8
            individualCommand[5] = 0x02;

            BigDecimal pageSizeBD = new BigDecimal(pSize);
            BigDecimal allocsBD = new BigDecimal(i);
            // The page's byte offset i × pSize becomes a BigInteger for bigToByte. Page 3 with
            // pSize 256 gives 768, sent in bytes 6–9 as 00 00 03 00.
            BigInteger allocsBigInteger = new BigInteger(pageSizeBD.multiply(allocsBD).toString());
            byte[] start = bigToByte(allocsBigInteger);
            System.arraycopy(start, 0, individualCommand, 6, 4);
            // The page index and then the real page size follow, each as two big-endian bytes;
            // values above 65535 keep only their low 16 bits.
            individualCommand[10] = (byte) ((i >> 8) & 0xff);//占2个字节
            individualCommand[11] = (byte) ((i >> 0) & 0xff);
            individualCommand[12] = (byte) ((pageRealSize >> 8) & 0xff);//占2个字节
            individualCommand[13] = (byte) ((pageRealSize >> 0) & 0xff);
            System.arraycopy(allData, i * pSize, individualCommand, 14, pageRealSize);
            byte head = (byte) initHead(individualCommand);
            individualCommand[0] = head;
            byte tail = initTail(individualCommand);
            individualCommand[individualCommand.length - 1] = tail;
            list.add(individualCommand);
        }
        return list;
    }

    /**
     * 初始化一页的升级包
     *
     * @return
     */
    public byte[] initOnePageOta(int pageRealSize, int i, int page, int pSize, byte[] allData) {
        // Builds the same frame as one iteration of initOtaData, but the caller supplies the
        // pieces. i is the start offset in allData, page is the index used both for bytes 10–11
        // and for the offset field pSize × page, and the caller keeps i and pSize × page
        // consistent.
        byte individualCommand[] = new byte[15 + pageRealSize];
        individualCommand = initRandom(individualCommand);
        individualCommand[3] = 0x0a;
        individualCommand[4] = (byte) (pageRealSize + 8);//因为自动升级过程中多了2个字节  第一个page和page的大小。所以加8
        individualCommand[5] = 0x02;

        BigDecimal pageSizeBD = new BigDecimal(pSize);
        BigDecimal allocsBD = new BigDecimal(page);
        BigInteger allocsBigInteger = new BigInteger(pageSizeBD.multiply(allocsBD).toString());
        byte[] start = bigToByte(allocsBigInteger);
        System.arraycopy(start, 0, individualCommand, 6, 4);
        individualCommand[10] = (byte) ((page >> 8) & 0xff);//占2个字节
        individualCommand[11] = (byte) ((page >> 0) & 0xff);
        individualCommand[12] = (byte) ((pageRealSize >> 8) & 0xff);//占2个字节
        individualCommand[13] = (byte) ((pageRealSize >> 0) & 0xff);
        System.arraycopy(allData, i, individualCommand, 14, pageRealSize);
        byte head = (byte) initHead(individualCommand);
        individualCommand[0] = head;
        byte tail = initTail(individualCommand);
        individualCommand[individualCommand.length - 1] = tail;
        return individualCommand;
    }

    /**
     * 装有所有bin文件的信息
     *
     * @param allBinFile
     */
    public void otaValue(byte[] allBinFile) {
        //前面32个为第一个bin包的相关信息
        MyLog.ble("包的长度:" + allBinFile.length);
        // The image must be at least twoBinLocation + headerCount bytes long and hold each
        // declared bin size after its header, or arraycopy throws IndexOutOfBoundsException.
        byte[] firstHeader = new byte[headerCount];
        System.arraycopy(allBinFile, 0, firstHeader, 0, headerCount);
        otaBean1 = new OtaBean();
        // initBinBean fills and returns the same bean it was given, so the reassignment keeps the
        // freshly created object.
        otaBean1 = initBinBean(otaBean1, firstHeader, allBinFile, headerCount);

        //然后100k后面32个为第二个bin包的相关信息
        byte[] twoHeader = new byte[headerCount];
        System.arraycopy(allBinFile, twoBinLocation, twoHeader, 0, headerCount);
        otaBean2 = new OtaBean();
        otaBean2 = initBinBean(otaBean2, twoHeader, allBinFile, twoBinLocation + headerCount);

        //然后200k后面32个为第三个bin包的相关信息
        if (allBinFile.length > (threeBinLocation + headerCount)) {
            byte[] threeHeader = new byte[headerCount];
            System.arraycopy(allBinFile, threeBinLocation, threeHeader, 0, headerCount);
            otaBean3 = new OtaBean();
            otaBean3 = initBinBean(otaBean3, threeHeader, allBinFile, (threeBinLocation + headerCount));
        }
    }

    /**
     * 初始化文件信息
     *
     * @param binBean   保存bin包信息所在的bean
     * @param array     bin包的前32个字节的info数组
     * @param allBytes  所有的数据
     * @param binStart  bin数据在allBytes中的起始位置
     * @return
     */
    public OtaBean initBinBean(OtaBean binBean, byte[] array, byte[] allBytes, int binStart) {
        // Header byte map: 3–6 size, 7–10 checksum, 11–12 page size, 13–14 page count, 15–17
        // version, 18–21 base address, 22–25 base address check, 26–27 reserve, 28 check byte.
        // Bytes 0–2 and 29–31 are not read, and each field is copied into a new array.
        byte[] sizeBytes = new byte[4];
        System.arraycopy(array, 3, sizeBytes, 0, 4);
        // ByteBuffer reads big-endian by default, so 00 01 90 00 gives 102400. A negative result
        // makes the new byte[binSize] below throw NegativeArraySizeException.
        int binSize = ByteBuffer.wrap(sizeBytes).getInt();
        binBean.setSizeData(sizeBytes, binSize);

        byte[] binCheckData = new byte[4];
        System.arraycopy(array, 7, binCheckData, 0, 4);
        binBean.binCheckData = binCheckData;

        byte[] onePageSizeData = new byte[2];
        System.arraycopy(array, 11, onePageSizeData, 0, 2);
        binBean.setOneSizeData(onePageSizeData);

        byte[] allPageData = new byte[2];
        System.arraycopy(array, 13, allPageData, 0, 2);
        binBean.allPageData = allPageData;

        byte[] binVersion = new byte[3];
        System.arraycopy(array, 15, binVersion, 0, 3);
        binBean.versionData = binVersion;

        byte[] binAddress = new byte[4];
        System.arraycopy(array, 18, binAddress, 0, 4);
        binBean.headAddress = binAddress;

        byte[] headAddressCheck = new byte[4];
        System.arraycopy(array, 22, headAddressCheck, 0, 4);
        binBean.headAddressCheck = headAddressCheck;

        byte[] reserve = new byte[2];
        System.arraycopy(array, 26, reserve, 0, 2);
        binBean.reserveData = reserve;

        byte[] check = new byte[1];
        System.arraycopy(array, 28, check, 0, 1);
        binBean.checkData = check;

        byte[] binBytes = new byte[binSize];
        // The bin data is taken from binStart, which callers set just past the header.
        System.arraycopy(allBytes, binStart, binBytes, 0, binSize);
        binBean.setBinData(binBytes);
        return binBean;
    }

    /**
     * 初始化蓝牙的头尾校验数据
     *
     * @param bytes 蓝牙数据
     * @return
     */
    public int initHead(byte[] bytes) {
        int head = 0x00;
        // Callers cast the returned int to byte, so only the low 8 bits of the complemented sum
        // matter. A frame shorter than 3 bytes sums nothing and yields ~0, which becomes 0xFF.
        for (int i = 1; i < bytes.length - 1; i++) {//跳过首字节和末字节
            int realData = bytes[i] & 0x000000ff;
            head += realData;
        }
        return ~head;
    }

    /**
     * 初始化蓝牙的随机数
     *
     * @param bytes 蓝牙数据
     * @return
     */
    public byte[] initRandom(byte[] bytes) {
        // Math.random() × 0xFF floors to 0..254, so byte 2 never holds 0xFF. For example, 60 is
        // even and gives marker 0xAA in byte 1, while 61 gives 0x55.
        int random = (int) (Math.random() * 0xFF);
        bytes[2] = (byte) random;
        // Every frame builder overwrites this static, so it holds the random byte of the most
        // recently built frame.
        Constants.random = bytes[2];
        bytes[1] = random % 2 == 0 ? (byte) 0xAA : (byte) 0x55;
        return bytes;
    }

    /**
     * 初始化蓝牙的头尾校验和
     *
     * @param oldBytes 蓝牙数据
     * @return
     */
    public byte initTail(byte[] oldBytes) {
        // The CRC covers every byte except the last one, which is where the caller stores it. Byte
        // 0 is included, so the head must already be set.
        byte[] bytes = new byte[oldBytes.length - 1];
        System.arraycopy(oldBytes, 0, bytes, 0, bytes.length);
        return ByteTool.getInstance().crc8Check(bytes, bytes.length);
    }

    /**
     * 发送握手校验
     *
     * @return
     */
    public byte[] sendHandShake() {
        byte[] bytes = new byte[9];
        bytes = initRandom(bytes);
        bytes[3] = 1;
        bytes[4] = 2;
        bytes[5] = 0;
        // The handshake carries fixed values in bytes 3–7 and takes no input.
        bytes[6] = (byte) 0xa4;
        bytes[7] = 0x6c;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[8] = tail;
        MyLog.ble("handShake: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * ！！！！用来获取通信是否同步的
     *
     * @param binType bin文件的类型
     * @return
     */
    public byte[] backToDevice(int binType) {
        byte[] bytes = new byte[8];
        bytes = initRandom(bytes);
        bytes[3] = 9;
        // binType is cut to its low 8 bits in byte 4; bytes 5 and 6 are fixed.
        bytes[4] = (byte) binType;
        bytes[5] = 0x4f;
        bytes[6] = 0x4b;
        byte head = (byte) initHead(bytes);
        bytes[0] = head;
        byte tail = initTail(bytes);
        bytes[7] = tail;
        MyLog.ble("app响应设备: " + encodeHexString(bytes));
        return bytes;
    }

    /**
     * 转换成至少4个字节的数组，不足时在前面补0
     *
     * @param value
     * @return
     */
    public byte[] bigToByte(BigInteger value) {
        // toByteArray gives the minimal big-endian two's-complement form. Shorter results are
        // right-aligned in four zero bytes, so 768 ([03 00]) becomes 00 00 03 00 and 0 ([00])
        // becomes 00 00 00 00. Results of four or more bytes are returned unchanged.
        byte[] result = value.toByteArray();
        if (result.length < 4) {
            byte[] temp = new byte[4];
            int sourceOffset = 0;
            // With sourceOffset at 0 this is 4 − result.length, the number of leading zero bytes.
            int destinationOffset = temp.length - sourceOffset - result.length;
            System.arraycopy(result, 0, temp, destinationOffset, result.length - sourceOffset);
            return temp;
        } else {
            return result;
        }
    }


    /**
     * 逐个打印bytes的十六进制
     *
     * @param bytes
     */
    public void byteToHexFun(byte[] bytes) {
        // 一个byte为8位，可用两个十六进制位标识
        for (int a = 0; a < bytes.length; a++) {
            // Masking with 0xff makes the value unsigned first; without it a byte of −1 would
            // print as ffffffff.
            String dataTwo = Integer.toHexString(bytes[a] & 0xff);
            if (dataTwo.length() < 2)
                dataTwo = "0" + dataTwo;
            MyLog.ble(a + "---hex: " + dataTwo);
        }
    }

    /**
     * byte拆分
     *
     * @param data      需要拆分的数据
     * @param isHitWord 是否是高位
     */
    public int byteSpiltInt(byte data, boolean isHitWord) {
        if (isHitWord) {
            // Splits a byte into nibbles: 0xA7 gives 10 for the high part and 7 for the low part.
            // The 0xff mask keeps sign bits out of the shift.
            int code = ((data & 0xff) >> 4) & 0x0f;
            MyLog.ble("高次数：" + code);
            return code;
        } else {
            int code = (data & 0x0f);
            MyLog.ble("低次数：" + code);
            return code;
        }
    }


    /**
     * CRC8校验和计算函数
     *
     * @param input 要进行校验和计算的数据
     * @param len:  要进行校验和计算的数据长度
     * @return : byte检验和
     */
    public byte crc8Check(byte[] input, int len) {
        int crc;
        crc = 0xFF;
        // Bitwise CRC-8, most significant bit first, starting at 0xFF with polynomial 0x31 and no
        // final XOR, over the first len bytes. input[i] is sign-extended in the XOR, but high bits
        // only move further left and the 0x80 test and 0xFF mask never see them, so they cannot
        // change the result.
        for (int i = 0; i < len; i++) {
            crc = crc ^ input[i];
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x80) > 0)
                    crc = (crc << 1) ^ 0x31; //POLYNOMIAL---x^8 + x^5 + x^4 + 1 = 0x31
                else
                    crc = crc << 1;
            }
        }
        return (byte) (crc & 0xFF);
    }

    public String encodeHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // For a Byte argument, %02x prints the unsigned value, so −1 becomes ff. The output is
            // two lowercase digits per byte with no separators.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }


}
