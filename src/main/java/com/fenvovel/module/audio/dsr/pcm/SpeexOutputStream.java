package com.fenvovel.module.audio.dsr.pcm;

import com.fenvovel.audio.codec.NativeSpeexEncoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Speex编码输出流类
 * 用于将PCM音频数据编码为Speex格式并写入目标输出流
 */
public final class SpeexOutputStream extends OutputStream {
    /**
     * 目标输出流
     */
    private OutputStream out;
    
    /**
     * Speex编码器
     */
    private NativeSpeexEncoder encoder;

    /**
     * 构造函数
     * 
     * @param outputStream 目标输出流
     */
    public SpeexOutputStream(OutputStream outputStream) {
        this.out = outputStream;
        // 创建并初始化Speex编码器
        this.encoder = new NativeSpeexEncoder();
        // The encoder is created and initialised once per stream. OutputStream.write(byte[])
        // routes through the three-argument write, so each chunk is encoded and its output
        // forwarded in the same call.
        this.encoder.initEncoder();
    }

    /**
     * 关闭流
     * 关闭目标输出流
     * 
     * @throws IOException 如果关闭失败
     */
    @Override
    public final void close() throws IOException {
        // Only the target stream is closed here. The encoder is not touched.
        this.out.close();
    }

    /**
     * 写入单个字节
     * 不支持，会抛出异常
     * 
     * @param data 要写入的字节
     * @throws IOException 总是抛出，因为此方法不支持
     */
    @Override
    public final void write(int data) throws IOException {
        // Single bytes always throw. PCM must arrive through the array overloads.
        throw new IOException("Can't read int data");
    }

    /**
     * 写入字节数组的指定范围
     * 
     * @param buffer 源数据缓冲区
     * @param offset 缓冲区中的起始偏移量
     * @param length 要写入的字节数
     * @throws IOException 如果写入失败
     */
    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        // 将PCM数据写入编码器进行编码
        this.encoder.writePcm8K16b(buffer, offset, length);
        // 获取编码后的数据
        byte[] encodedData = this.encoder.getEncodedData();
        // 将编码后的数据写入目标流
        this.out.write(encodedData);
    }
}
