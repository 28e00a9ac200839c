package server;

/** Test access to the server replacement for the converter screens' tests. */
public class ConvertAccess {
    /** Signs in a new user and returns the token the server issued. */
    public static String newUserToken() {
        return StubServer.login(StubServer.newUser());
    }
}
