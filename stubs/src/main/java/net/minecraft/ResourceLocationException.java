// Stand-in for the host game's net.minecraft.ResourceLocationException: an invalid resource location.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
    public ResourceLocationException(String message, Throwable cause) { super(message, cause); }
}
