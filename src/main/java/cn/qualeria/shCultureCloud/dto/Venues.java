/*
 * Venue record stored by ORMLite with id as the primary key; distance and activities have no
 * @DatabaseField, so they live only in memory. Its attachment is a foreign key to Attachment's _ID
 * column and is created automatically when the venue is saved.
 */
package cn.qualeria.shCultureCloud.dto;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 场馆
 * @ClassName: Venues 
 *
 */
@DatabaseTable
public class Venues  extends BaseModel{
	@DatabaseField(id=true)
	public String id;
	@DatabaseField
	public String venuesName;
	@DatabaseField
	public double lat;
	@DatabaseField
	public double log;
	@DatabaseField
	public String venuesType;
	@DatabaseField
    public String area;
	@DatabaseField
	public String venuesAddress;//地址
	@DatabaseField
	public String venuesTel;
	@DatabaseField
	public String businessTime;
	@DatabaseField
	public String remark;
	@DatabaseField(foreign=true,foreignColumnName="_ID",foreignAutoCreate=true)
	public Attachment attachment;
	@DatabaseField
	public String companyId;
	@DatabaseField
	public String companyName;
	@DatabaseField
	public String imgPath;
	@DatabaseField
	public int attentionCount;
	public double distance;
	
	public List<SunActivity> activities;
	
	/**
	 * Converts degrees to the integer microdegrees GeoPoint takes, with log as the longitude; a
	 * lat of 31.23 becomes 31230000, and the cast truncates any remainder.
	 */
	public GeoPoint getGeoPoint() {
		return new GeoPoint((int)(lat * 1E6), (int)(log * 1E6));
	}
	
	/**
	 * Equal when the ids match; arguments that are not Venues fall back to identity comparison.
	 */
	@Override
    public boolean equals(Object o) {
		boolean isEquals = false;
		if(o instanceof Venues){
			Venues venues = (Venues) o;
			isEquals = venues.id.equals(id);
		}else{ 
			isEquals = super.equals(o);
		}
        return isEquals;
    }
}
