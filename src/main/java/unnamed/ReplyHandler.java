package unnamed;

/**
 * Receives the reply to a message sent over a channel.
 */
public interface ReplyHandler {
    void onHandledReply(Object reply);
}
