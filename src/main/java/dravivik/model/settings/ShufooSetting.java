/*
 * Holds four nested objects, AspCompanyList, AspGroupList, Iconlist and Update. Each is stored by
 * reference through a plain setter and stays null until assigned; no default instances are
 * created.
 */
package dravivik.model.settings;

public class ShufooSetting {

    private AspCompanyList aspCompanyList;
    private AspGroupList aspGroupList;
    private Iconlist iconlist;
    /**
     * Update, defined below, carries the latest, notice, force and storeurl values.
     */
    private Update update;

    public AspCompanyList getAspCompanyList() {
        return aspCompanyList;
    }

    public void setAspCompanyList(AspCompanyList aspCompanyList) {
        this.aspCompanyList = aspCompanyList;
    }

    public AspGroupList getAspGroupList() {
        return aspGroupList;
    }

    public void setAspGroupList(AspGroupList aspGroupList) {
        this.aspGroupList = aspGroupList;
    }

    public Iconlist getIconlist() {
        return iconlist;
    }

    public void setIconlist(Iconlist iconlist) {
        this.iconlist = iconlist;
    }

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }
}
