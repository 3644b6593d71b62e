package qs921.deepsea.update;

/**
 * Tells the caller of GameUpdater.updateGame how the update ended; false when the player declined.
 */
public interface UpdateCallback {

    void callback(boolean updated);
}
