/*
 * Declares an empty public class Session with no fields or methods.
 */
package ft.otp.service;

public class Session {
}
