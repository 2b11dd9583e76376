package com.velvora.awe.control.model;

import java.io.Serializable;

/**
 * 数据窗口所在的页面
 */
public class Page implements Serializable {
	private static final long serialVersionUID = 1L;
}
