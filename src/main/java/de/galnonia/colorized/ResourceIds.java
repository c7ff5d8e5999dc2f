/*
 * Holds a fixed public array of two int resource ids.
 */
package de.galnonia.colorized;

public final class ResourceIds
{
	public static final int[] resourceIds = new int[] { 
			2130771968, 2130771969  
	};  
}
