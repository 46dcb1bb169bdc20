/*
 * A checked exception that carries only a text message and no cause.
 */
package cn.qualeria.shCultureCloud.exception;

/**
 * 
 * 【调用服务或解析JSON出错异常】
 *
 */
public class CallJSONException extends Exception {

	private static final long serialVersionUID = -6049383102264170451L;

	public CallJSONException(String message) {
		super(message);
	}
}
