/*
 * Holds firmware-update data and splits the binary into pages. setOneSizeData must run before
 * setBinData, because it sets the page size. With no page size, setBinData stores the binary but
 * leaves otaList as it was. Each page entry comes from ByteTool.initOnePageOta, which gets the
 * page's length, offset, index, the full page size and the whole binary.
 */
package com.tb.library_base.bean;

import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.ble.ByteTool;

import java.util.ArrayList;

public class OtaBean {
    public byte[]headAddress;
    public byte[]headAddressCheck;

    public byte[]checkData;    // 固件原始校验和
    public byte[]versionData;            // 固件原始版本号
    public byte[]reserveData;        //固件保存地址

    public byte[]binCheckData;        //升级包校验和
    public byte[]allPageData;            //升级包总页数

    public ArrayList otaList ;

    private byte[]oneSizeData;  //主板的一页数据大小
    private int oneCount;      //升级包一页的字节数大小
    private byte[]binData;
    private byte[] sizeData;
    private int binSize;

    public void setBinData(byte[] binData) {
        this.binData = binData;
        int length=binData.length;   //数据固件的总大小
        if (oneCount==0){
            return;
        }
        // Ceiling division: 1000 bytes in 256-byte pages gives (1000+255)/256 = 4 pages.
        int countNum=(length+oneCount-1)/oneCount;//向上取整
        ArrayList otaList=new ArrayList();

        for (int i = 0; i < countNum ; i++) {
            int listSize=oneCount;
            int offset=i*listSize;
            // In that example the fourth page starts at offset 768 and carries 1000-768 = 232
            // bytes.
            if (offset+listSize>length){    //最后一页不足一页时，改为剩余的字节数
                listSize=length-offset;
            }
            otaList.add(ByteTool.getInstance().initOnePageOta(listSize,offset,i,oneCount,binData));
        }
        // The field is replaced only after the full page list is built.
        this.otaList=otaList;
    }

    public void setOneSizeData(byte[] oneSizeData) {
        this.oneSizeData = oneSizeData;
        // Page size in bytes, taken from the board's raw size bytes; a value of zero blocks paging
        // in setBinData.
        oneCount=CommonUtil.bytesToInt(oneSizeData);
        new StringBuilder().append("一页大小: ").append(oneCount);
    }
    public void setSizeData(byte[] sizeData, int binSize) {
        this.sizeData = sizeData;
        new StringBuilder().append("大小: ").append(binSize);
        this.binSize = binSize;
    }

    public int getBinSize() {
        return binSize;
    }

    public int getOneCount() {
        return oneCount;
    }

    public byte[] getOneSizeData() {
        return oneSizeData;
    }

    public byte[] getSizeData() {
        return sizeData;
    }
}
