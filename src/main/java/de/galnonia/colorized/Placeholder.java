package de.galnonia.colorized;

/**
 * Has no members; constructing it has no effect.
 */
final class Placeholder
{

	/**
	 * Creates a new instance.
	 */
	Placeholder() {

	}
}
