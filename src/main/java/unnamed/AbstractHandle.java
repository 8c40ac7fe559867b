/*
 * Empty abstract base that implements Handle and adds no members.
 */
package unnamed;

public abstract class AbstractHandle implements Handle {

}
