/*
 * A public class with no members, fields or behaviour.
 */
package unnamed;

public class m$1 {}
