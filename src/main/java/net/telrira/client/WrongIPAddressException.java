package net.telrira.client;

/**
 * Wrong IP address exception.
 */
public class WrongIPAddressException extends Exception {

    /**
     * The constructor is package-private, so only this package can create the exception. It
     * carries no message.
     */
    WrongIPAddressException() { }

}
