/*
 * Gives DVB JavaScript bridges two views of the one context they were made with: the firmware it
 * reports, and that same context as the target for scan events.
 */
package unnamed;

/** Base of the DVB bridges: the device they scan with and where their events go. */
public class BaseScanInterface extends JsHandler {

    public BaseScanInterface(ScanContext context) {
        super(context);
    }

    /** The emulated box; its marker interfaces (Dvbt2Support) tell what it can tune. */
    protected Firmware getDevice() {
        return context.getFirmware();
    }

    /** The page that takes the scan's events. */
    protected ScanContext getEventTarget() {
        return context;
    }
}
