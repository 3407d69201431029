package cn.zalvotec.base.bean;

/** A device menu entry, kept as the type of Device.menu. */
public class Menu {
}
