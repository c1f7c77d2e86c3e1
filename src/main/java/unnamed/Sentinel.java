/*
 * Declares an empty public class with no members beyond defaults.
 */
package unnamed;

public class Sentinel {}
