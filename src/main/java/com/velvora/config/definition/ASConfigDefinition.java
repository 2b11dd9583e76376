package com.velvora.config.definition;

import com.velvora.are.util.ASValuePool;

/**
 * 配置定义的基类，定义的各项属性存放在值池中
 *
 */
public class ASConfigDefinition extends ASValuePool{
}
