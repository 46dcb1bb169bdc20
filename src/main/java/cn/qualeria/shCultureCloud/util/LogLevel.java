/*
 * Four severities that BaseLog maps to log calls, each with a description.
 */
package cn.qualeria.shCultureCloud.util;

public enum LogLevel {
	DEBUG("调试"), 
	INFO("信息"), 
	WARNING("警告"), 
	ERROR("错误");
	public String descript;
	LogLevel(String descript){
		this.descript = descript;
	}
}
