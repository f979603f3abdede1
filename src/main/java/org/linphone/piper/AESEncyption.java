package org.linphone.piper;

/** Named by other classes; nothing calls its members. */
public class AESEncyption {
}
