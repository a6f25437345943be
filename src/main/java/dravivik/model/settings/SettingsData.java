/*
 * Groups a ShufooAppasp and a ShufooSetting behind plain getters and setters. Neither is created
 * by default, so both read as null until they are set.
 */
package dravivik.model.settings;

public class SettingsData {

    private ShufooAppasp shufooAppasp;
    private ShufooSetting shufooSetting;

    public ShufooAppasp getShufooAppasp() {
        return shufooAppasp;
    }
    public void setShufooAppasp(ShufooAppasp shufooAppasp) {
        this.shufooAppasp = shufooAppasp;
    }

    public ShufooSetting getShufooSetting() {
        return shufooSetting;
    }
    public void setShufooSetting(ShufooSetting shufooSetting) {
        this.shufooSetting = shufooSetting;
    }
}
