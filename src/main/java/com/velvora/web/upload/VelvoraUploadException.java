package com.velvora.web.upload;

/**
 * 自定义异常类
 * 
 *
 */
public class VelvoraUploadException extends Exception{
	/**
	 * 构造函数
	 * @param message
	 */
	VelvoraUploadException(String message){
		// Package-private constructor, so only classes in this package can raise this exception.
		super(message);
	}
}
