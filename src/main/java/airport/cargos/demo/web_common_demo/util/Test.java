/*
 * Declares an empty public class with no fields or methods.
 */
package airport.cargos.demo.web_common_demo.util;

public class Test {
}
