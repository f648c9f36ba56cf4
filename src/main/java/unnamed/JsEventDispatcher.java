/*
 * Builds one guarded script per event; Gson quotes and escapes json, so the page's onEvent gets it
 * as a string, not as a parsed object.
 */
package unnamed;

public final class JsEventDispatcher {
    private JsEventDispatcher() {
    }

    /** Calls the page's stbEvent.onEvent(code, json), where the page has one. */
    public static void dispatch(ScanContext target, int code, String json) {
        target.runScript("if (window.stbEvent) { window.stbEvent.onEvent(" + code + ", "
                + JsonProvider.get().toJson(json) + "); }");
    }
}
