package cn.qualeria.shCultureCloud.dto;

/**
 * 基类
 * @ClassName: BaseModel 
 *
 */
public class BaseModel {  
}
