/*
 * A mutable holder of the update schedule: the row id, the last and next check times, and the days
 * and time of day to check.
 */
package unnamed;

/** When updates are checked for; saved as the one row of its table. */
public class UpdateSettings {
    static final Long ID = 1L;
    Long id;
    Long lastCheckTime;
    Long nextCheckTime;
    /** Days of the week, Sunday = 1, as "1:2:..". */
    String checkDays;
    /** "HH:mm". */
    String checkTime;

    public UpdateSettings() {
    }

    /**
     * For example, checkDays "2:4:6" with checkTime "09:30" means Monday, Wednesday and Friday at
     * half past nine.
     */
    UpdateSettings(String checkDays, String checkTime) {
        this.checkDays = checkDays;
        this.checkTime = checkTime;
    }

    public void setLastCheckTime(Long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public void setNextCheckTime(Long nextCheckTime) {
        this.nextCheckTime = nextCheckTime;
    }

    public String getCheckDays() {
        return checkDays;
    }

    public String getCheckTime() {
        return checkTime;
    }
}
