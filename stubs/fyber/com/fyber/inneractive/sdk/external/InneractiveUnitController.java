// Stand-in for the Fyber Marketplace ad SDK (com.fyber.inneractive.sdk.external): only what the Fyber adapter calls.
package com.fyber.inneractive.sdk.external;

/** Shows the ad of the spot it was added to. */
public abstract class InneractiveUnitController {
    public interface EventsListener {
    }

    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    private EventsListener eventsListener;
    InneractiveAdSpot spot;

    void attach(InneractiveAdSpot spot) {
        this.spot = spot;
    }

    public EventsListener getEventsListener() {
        return eventsListener;
    }

    public void setEventsListener(EventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void destroy() {
        eventsListener = null;
        spot = null;
    }
}
