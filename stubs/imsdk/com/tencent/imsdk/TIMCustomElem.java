// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

/** The app's own message kinds: desc names the kind, data holds it, ext lists the users who may see it. */
public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    private String desc = "";
    private byte[] ext;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public byte[] getExt() {
        return ext;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }

    @Override
    boolean valid() {
        return data != null;
    }
}
