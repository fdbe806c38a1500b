/*
 * Four plain constants with no fields; rbobdBrak has ordinal zero.
 */
package com.dorvevel.fuel;

public enum ObdOption {
	rbobdBrak,
	rbobdB1,
	rbobdB2,
	rbobdB1iB2
}
