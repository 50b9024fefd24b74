/*
 * Declares the single operation, greet, that GreeterImpl implements.
 */
package example;

public interface Greeter {
	String greet(String name);
}
