/*
 * Hot-list entry bundling a company, an activity and their attachments with published text.
 * pointCount is kept as a String with plain accessors, and isDown starts as false.
 */
package cn.qualeria.shCultureCloud.dto;

import java.util.List;

public class Hot extends BaseModel{
	public String id;
	public List<Attachment> attachmentList;
	public Attachment topAttachment;
	public Company company;
	public SunActivity activity;
	public String companyId;
	public String activityId;
	public String publishedContent;
	public String contentName;
	public String pointCount;
	public String status;
	public String omitPublishedContent;
	public boolean isDown = false;
	
	public String getPointCount() {
		return pointCount;
	}
	public void setPointCount(String pointCount) {
		this.pointCount = pointCount;
	}
	
	
}
