/*
 * Activity record holding its venue both as a Venues object and as venuesId, plus an attachment
 * and text details.
 */
package cn.qualeria.shCultureCloud.dto;

public class SunActivity extends BaseModel {
	public String id;
	public String activityName;
	public String activityDetaiil;
	public Venues venues;
	public String venuesId;
	public Attachment attachment;
	public String acitvityPhone;
	public String activityTraffic;
	public String activityTime;
	public String activityType;
	public String activtyParticipate;
	
}
