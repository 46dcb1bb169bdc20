/*
 * Company record; two Company objects are equal when their id strings are equal, and any other
 * argument falls back to Object's identity comparison.
 */
package cn.qualeria.shCultureCloud.dto;

public class Company extends BaseModel {
	public String id;
	public String companyId;
	public String companyName;
	public Attachment attachment;
	public int attentionCount;
	
	@Override
    public boolean equals(Object o) {
		boolean isEquals = false;
		if(o instanceof Company){
			Company company = (Company) o;
			isEquals = company.id.equals(id);
		}else{ 
			isEquals = super.equals(o);
		}
        return isEquals;
    }
}
