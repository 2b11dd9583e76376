package com.velvora.awe.ui.validator.datamodel;

/**
 * 校验表单中的一个标签映射
 */
public class TagMap {
}
