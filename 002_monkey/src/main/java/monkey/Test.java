/*
 * Prints one fixed word to standard output and does nothing else.
 */
package monkey;

public class Test {
	public static void main(String[] args) {
		System.out.println("foo");
	}
}
