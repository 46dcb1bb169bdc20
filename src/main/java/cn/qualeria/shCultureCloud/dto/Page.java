/*
 * Paging state for list requests, with a last-page test and a readable summary.
 */
package cn.qualeria.shCultureCloud.dto;

public class Page extends BaseModel {
	
	public int pageNo=0;//当前第几次请求
	
	public int pageSize=10;//每次请求条数
	
	public int startRow;//从第几条开始
	
	public int recordCount;//从数据库中获取的数据总数
	
	public int recordCountNo;
	
	public boolean queryTotalCount;//是否查询总数
	
	/**
	 * Example: startRow 20 plus pageSize 10 reaches 25 records, so this gives true.
	 */
	public boolean isLastIndex(){
		return pageSize+startRow>=recordCount||recordCount==0;
	}
	
	private int getTotalNo(){
		// Ceiling division: 25 records at pageSize 10 give 3 pages.
		return recordCount%pageSize==0?recordCount/pageSize:recordCount/pageSize+1;
	}
	
	@Override
	public String toString() {
		return "当前第"+pageNo+"/"+getTotalNo()+"页,共"+recordCount+"条数据";
	}
}
