package cn.zenrevik.autosdk;

/**
 * The SDK's controller; StringUtils keeps a slot for its instance.
 */
public class Controller {
}
