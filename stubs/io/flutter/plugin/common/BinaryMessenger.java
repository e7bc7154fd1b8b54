// Stand-in of the Flutter engine's BinaryMessenger: carries method calls between channel ends by channel name, no codec.
package io.flutter.plugin.common;

/** Routes a call sent on a channel name to the handler registered for that name; the reply goes back to the sender. */
public interface BinaryMessenger {
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** A null handler removes the one registered for the channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
