/*
 * Serializable holder for one set of settings values: an ASP company and group, an icon's id, path
 * and group, plus an error message. Each field is a plain String with a getter and setter and
 * starts out null.
 */
package dravivik.bean;

import java.io.Serializable;

public class ShufooSettingBean implements Serializable {
    /**
     * Fixed stream version id; keep it unchanged so that serialized instances stay readable after
     * compatible field edits.
     */
    private static final long serialVersionUID = 4935922002163372381L;

    private String aspCompany;
	private String aspGroup;
	private String iconId;
	private String iconPath;    
	private String iconGroup;

	private String errorMessage;

	public String getAspCompany() {
		return aspCompany;
	}
	public void setAspCompany(String aspCompany) {
		this.aspCompany = aspCompany;
	}
	public String getAspGroup() {
		return aspGroup;
	}
	public void setAspGroup(String aspGroup) {
		this.aspGroup = aspGroup;
	}
	public String getIconId() {
		return iconId;
	}
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public String getIconGroup() {
		return iconGroup;
	}
	public void setIconGroup(String iconGroup) {
		this.iconGroup = iconGroup;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
