package cn.zalvotec.base.bean;

/** A device's fence, kept as the type of Device.deviceFence. */
public class DeviceFence {
}
