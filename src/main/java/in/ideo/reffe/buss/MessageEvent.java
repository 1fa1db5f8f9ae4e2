/*
 * Holds one message string, set once at construction.
 */
package in.ideo.reffe.buss;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
