package app.commands;

public interface KeyEventHandler {
    /** eventType 1 is a key press */
    void onKeyEvent(int eventType, int keyCode, int gameAction, boolean virtual);
}
