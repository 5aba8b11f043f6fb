package cn.zenrevik.autosdk;

/**
 * The SDK's controller; StringUtils2 keeps a slot for its instance.
 */
public class Controller {
}
