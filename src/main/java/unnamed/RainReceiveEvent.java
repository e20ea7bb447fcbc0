package unnamed;

/**
 * Posted on EventBus when the red-envelope rain has been received.
 */
public class RainReceiveEvent {
}
