package com.renvirel.printerSDK.communication;

/**
 * 打印机通信接口，定义连接、读写等基本操作
 */
public interface PrinterConnection {
    
    /**
     * 连接打印机
     * @return 连接是否成功
     */
    boolean connect();
    
    /**
     * 断开连接
     * @return 是否成功断开
     */
    boolean disconnect();
    
    /**
     * 检查是否已连接
     * @return 是否已连接
     */
    boolean isConnected();
    
    /**
     * 写入数据到打印机
     * @param data 要写入的字节数组
     * @return 是否成功写入
     */
    boolean write(byte[] data);
    
    /**
     * 从打印机读取数据
     * @return 读取到的字节数组
     */
    byte[] read();
    
    /**
     * 从打印机读取数据（指定超时时间）
     * @param timeout 超时时间（毫秒）
     * @return 读取到的字节数组
     */
    byte[] read(int timeout);

    /**
     * 清空接收缓冲区
     */
    void clearInput();
}
