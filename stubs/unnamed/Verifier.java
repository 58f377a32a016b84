package unnamed;

/**
 * Stand-in for the SMS billing service. It sends nothing and answers unpaid; only a test's own
 * code may set paid to make it answer paid.
 */
public class Verifier {
    static boolean paid = false;

    static boolean send(String number, String text, String key) {
        System.out.println("SMS " + key + " to " + number + (paid ? ": paid" : ": unpaid"));
        return paid;
    }
}
