/*
 * Checked exception that BaseService throws when BaseUtil reports no network connection;
 * BaseAsyncTask catches it and shows a connection error message.
 */
package cn.qualeria.shCultureCloud.exception;

/**
 * 
 * 【网络连接不可用异常】
 *
 */
public class NetworkAvailableException extends Exception {

	private static final long serialVersionUID = -1240269706818302612L;

	public NetworkAvailableException(){
		
	}
	
	public NetworkAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkAvailableException(String message) {
        super(message);
    }

    public NetworkAvailableException(Throwable cause) {
        super(cause);
    }
    
    
	
}
