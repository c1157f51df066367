/*
 * Holds one protocol message as fields and converts it to and from its big-endian byte form.
 * encode writes a 25-byte header and trailer around the body with a ByteBuffer, and decode reads
 * the same sequence back from a DataInputStream, which is also big-endian. Parcel transport reuses
 * this by writing the encoded bytes and decoding them on the other side, so a packet survives
 * parceling only if its flags are 0xFF and 0xEE.
 */
package com.melvovex.smaetrader.mobile_core.packages;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 通讯报文（大端）：起始标志1 · 包类型2 · 客户号4 · 消息标志1 · 序号2 · 功能类型1 · 功能码2 ·
 * 客户认证号4 · 保留1 · 报文体长度4 · 报文体n · 校验码2 · 结束标志1
 */
public class PackageObj implements Parcelable {
    /**
     * The flags default to the values decode checks, so a packet built with the setters decodes
     * unless its flags are changed.
     */
    private byte startFlag = (byte) 0xFF;
    private short version;
    private int clientId;
    private byte messageFlag;
    private short sequence;
    private byte functionType;
    private short functionCode;
    private int clientIdAuth;
    private byte reserved;
    /**
     * Empty by default, so encoding an unset packet yields exactly 25 bytes.
     */
    private byte[] body = new byte[0];
    private short checksum;
    private byte endFlag = (byte) 0xEE;

    public void setStartFlag(byte startFlag) {
        this.startFlag = startFlag;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public void setMessageFlag(byte messageFlag) {
        this.messageFlag = messageFlag;
    }

    public void setSequence(short sequence) {
        this.sequence = sequence;
    }

    public void setFunctionType(byte functionType) {
        this.functionType = functionType;
    }

    public void setFunctionCode(short functionCode) {
        this.functionCode = functionCode;
    }

    public void setClientIdAuth(int clientIdAuth) {
        this.clientIdAuth = clientIdAuth;
    }

    public void setReserved(byte reserved) {
        this.reserved = reserved;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setChecksum(short checksum) {
        this.checksum = checksum;
    }

    public void setEndFlag(byte endFlag) {
        this.endFlag = endFlag;
    }

    public short getVersion() {
        return version;
    }

    public int getClientId() {
        return clientId;
    }

    public byte getFunctionType() {
        return functionType;
    }

    public short getFunctionCode() {
        return functionCode;
    }

    public int getClientIdAuth() {
        return clientIdAuth;
    }

    /** 保留字节；应答中非0表示错误应答的类别，3为服务器错误 */
    public int getCategory() {
        // The byte is widened with its sign, so values from 0x80 up come out negative.
        return reserved;
    }

    public byte[] getBody() {
        return body;
    }

    public byte[] encode() {
        // 25 is 1+2+4+1+2+1+2+4+1+4 bytes before the body plus 2+1 after it; a 10-byte body gives
        // a 35-byte array.
        ByteBuffer buf = ByteBuffer.allocate(25 + body.length);
        buf.put(startFlag).putShort(version).putInt(clientId).put(messageFlag).putShort(sequence)
                .put(functionType).putShort(functionCode).putInt(clientIdAuth).put(reserved)
                .putInt(body.length).put(body).putShort(checksum).put(endFlag);
        // The buffer is array-backed and filled exactly, so array() holds the whole message.
        return buf.array();
    }

    /** 从流中读出一个完整报文；流结束时抛出EOFException */
    public static PackageObj decode(DataInputStream in) throws IOException {
        PackageObj p = new PackageObj();
        p.startFlag = in.readByte();
        // Checked before anything else, so a stream that is out of step fails at once instead of
        // reading a wrong length.
        if (p.startFlag != (byte) 0xFF) {
            throw new IOException("bad start flag " + p.startFlag);
        }
        p.version = in.readShort();
        p.clientId = in.readInt();
        p.messageFlag = in.readByte();
        p.sequence = in.readShort();
        p.functionType = in.readByte();
        p.functionCode = in.readShort();
        p.clientIdAuth = in.readInt();
        p.reserved = in.readByte();
        // The 4-byte length field sizes the body; readFully blocks until that many bytes arrive,
        // or throws EOFException if the stream ends first.
        p.body = new byte[in.readInt()];
        in.readFully(p.body);
        p.checksum = in.readShort();
        p.endFlag = in.readByte();
        if (p.endFlag != (byte) 0xEE) {
            throw new IOException("bad end flag " + p.endFlag);
        }
        return p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Parcelable.Creator<PackageObj> CREATOR = new Parcelable.Creator<PackageObj>() {
        @Override
        public PackageObj createFromParcel(Parcel source) {
            try {
                return decode(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            } catch (IOException e) {
                // Creator methods cannot throw checked exceptions, so a malformed parcel surfaces
                // as an IllegalStateException.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public PackageObj[] newArray(int size) {
            return new PackageObj[size];
        }
    };
}
