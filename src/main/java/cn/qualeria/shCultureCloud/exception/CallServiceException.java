/*
 * A checked exception that keeps the HTTP status code in a public field and also puts it into its
 * message.
 */
package cn.qualeria.shCultureCloud.exception;

/**
 * 
 * 【服务端返回非2xx状态码异常】
 *
 */
public class CallServiceException extends Exception {

	private static final long serialVersionUID = 3571302214851960187L;

	/**
	 * 服务端返回的HTTP状态码
	 */
	public int status;

	public CallServiceException(int status) {
		super("服务端返回状态码:" + status);
		this.status = status;
	}
}
