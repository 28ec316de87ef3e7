/*
 * Two result codes, each tied to a two-digit string that toString returns in place of the constant
 * name.
 */
package cn.uc.paysdk.core.model;

/**
 * 结果代码。
 *
 */
public enum ResultStatus {
	/**成功*/
	SUCCESSFUL("00"),	
	/**失败*/
	FAILURE("01");		
	
	private String value;
	
	private ResultStatus(final String v){
		this.value = v;
	}
	
	public static ResultStatus fromName(final String name){
		return Enum.valueOf(ResultStatus.class, name);
	}
	/**
	 * Matches against that string, so "00" gives SUCCESSFUL, while "SUCCESSFUL" or any unknown
	 * value gives null.
	 */
	public static ResultStatus fromString(final String value){
		ResultStatus result = null;
		for (ResultStatus item : ResultStatus.values()) {
			if(value.equalsIgnoreCase(item.toString())){
				result = item;
				break;
			}
		}
		return result;
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return this.value;
	}

}
