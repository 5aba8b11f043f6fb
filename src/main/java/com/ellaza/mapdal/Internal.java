package com.ellaza.mapdal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 标记内部接口(供JNI调用或仅供内部使用)。
 */
@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD,
		ElementType.CONSTRUCTOR })
public @interface Internal {
}
