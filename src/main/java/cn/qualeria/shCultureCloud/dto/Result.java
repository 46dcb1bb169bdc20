/*
 * Holds one server reply: a success flag, an error message, an untyped data body that each request
 * converts itself, and paging.
 */
package cn.qualeria.shCultureCloud.dto;

/**
 * 服务端统一应答: 是否成功、错误信息、数据体与分页
 * @ClassName: Result 
 *
 */
public class Result extends BaseModel {
	public boolean success;
	private String errmessage;
	/**
	 * 数据体由各个请求自行解析(对象、列表或简单值)
	 */
	public Object data;
	public Page page;
	
	public String getErrmessage() {
		return errmessage;
	}
	public void setErrmessage(String errmessage) {
		this.errmessage = errmessage;
	}
}
