/*
 * Implements Greeter and publishes it as an SCA service. For example, greet("world") returns
 * "Hello, world!".
 */
package example;

import org.osoa.sca.annotations.Service;

@Service(Greeter.class)
public class GreeterImpl implements Greeter {
	public String greet(String name) {
		return "Hello, " + name + "!";
	}
}
