/*
 * File record stored by ORMLite and keyed by its path, since filePath is the _ID primary key;
 * attachmentId has no @DatabaseField and is not stored.
 */
package cn.qualeria.shCultureCloud.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Attachment extends BaseModel {
	@DatabaseField(columnName="_ID",id=true)
	public String filePath;
	public String attachmentId;
	@DatabaseField
	public String fileName;
	@DatabaseField
	public long fileSize;
	@DatabaseField
	public String companyId;
	@DatabaseField
	public Date created;
}
