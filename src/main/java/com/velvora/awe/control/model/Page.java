package com.velvora.awe.control.model;

/**
 * 数据窗口所在的页面
 */
public class Page {
}
